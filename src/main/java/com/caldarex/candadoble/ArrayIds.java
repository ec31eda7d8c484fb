/*
 * Holds one public static int, defaultArray, that is not final and can be reassigned by any code.
 */
package com.caldarex.candadoble;

public abstract class ArrayIds {
    public static int defaultArray = 2130903040;
}
