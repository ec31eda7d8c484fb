/*
 * Holds two public static int identifiers that are not final and can be reassigned.
 */
package com.caldarex.candadoble;

public abstract class IntegerIds {
    public static int intIdA = 2131165992;
    public static int intIdB = 2131165996;
}
