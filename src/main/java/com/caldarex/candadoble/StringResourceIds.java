/*
 * Holds one string resource identifier as a public, static, non-final int in an abstract holder
 * class.
 */
package com.caldarex.candadoble;

public abstract class StringResourceIds {
    static public int stringResourceId = 2132017153;

}
