package com.google.firebase.messaging;

/**
 * Wraps the FirebaseMessaging instance given at construction; keeps no other state.
 */
public final class s_2 implements h3.a_2.a_3 {
  public final FirebaseMessaging a;

  public s_2(FirebaseMessaging messaging) {
    this.a = messaging;
  }
}
