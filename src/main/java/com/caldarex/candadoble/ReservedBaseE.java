/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.caldarex.candadoble;

public abstract class ReservedBaseE {
}
