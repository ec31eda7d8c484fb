/*
 * Holds color identifiers as public static ints that are not final. Six are fixed literals, and
 * two are copied from R color values when the class initializes.
 */
package com.caldarex.candadoble;

public abstract class ColorIds {
    public static int colorIdA = 2131099702;
    public static int colorIdB = 2131099703;
    public static int colorIdC = 2131099710;
    public static int colorIdD = 2131099712;
    public static int colorIdE = 2131099718;
    public static int colorIdF = 2131099719;
    // OrdenSeleccionadaActivity key dialog
    public static int iconoCerrar = R.color.iconoCerrar;
    public static int iconoAceptar = R.color.iconoAceptar;
}
