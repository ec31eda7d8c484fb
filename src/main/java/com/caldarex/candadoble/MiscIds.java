/*
 * Holds identifiers as public static ints that are not final. Five are literals, and two menu ids
 * are copied from R when the class initializes.
 */
package com.caldarex.candadoble;

public abstract class MiscIds {
    /**
     * Literal values that do not track the generated resource table.
     */
    public static int miscIdA = 2131623939;
    public static int miscIdB = 2131623940;
    public static int miscIdC = 2131623942;
    public static int miscIdD = 2131623943;
    public static int miscIdE = 2131623944;
    // LoginActivity
    public static int loginMenu = R.menu.login_menu;
    // IdentificacionActivity
    public static int identificacionMenu = R.menu.identificacion_menu;
}
