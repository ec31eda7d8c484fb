/*
 * Holds layout identifiers as public static ints that are not final. The lettered ones are fixed
 * literals, and the named ones copy R layout values when the class initializes.
 * RegenerarContrasenyaActivity builds its screen from activityContent.
 */
package com.caldarex.candadoble;

public abstract class LayoutIds {
    /**
     * Fixed literals, so they do not follow changes in the generated layout table.
     */
    public static int layoutIdA = 2131493051;
    /**
     * The small-letter series holds nearby literal values, though some values in the run are
     * skipped.
     */
    public static int layoutIdSmallA = 2131492892;
    public static int layoutIdSmallB = 2131492893;
    public static int layoutIdSmallC = 2131492894;
    public static int layoutIdSmallD = 2131492895;
    public static int layoutIdSmallE = 2131492896;
    public static int layoutIdSmallF = 2131492897;
    public static int layoutIdSmallG = 2131492898;
    public static int layoutIdSmallH = 2131492899;
    public static int layoutIdSmallI = 2131492900;
    public static int layoutIdSmallJ = 2131492901;
    public static int layoutIdSmallK = 2131492902;
    public static int layoutIdSmallL = 2131492904;
    /**
     * Passed to setContentView by RegenerarContrasenyaActivity. This layout must contain the email
     * field, submit button and info text that its onCreate looks up, or those lookups return null.
     */
    public static int activityContent = 2131492905;
    public static int layoutIdSmallN = 2131492906;
    public static int layoutIdSmallO = 2131492918;
    public static int layoutIdSmallP = 2131492922;
    public static int layoutIdSmallQ = 2131492930;
    public static int layoutIdSmallR = 2131492951;
    public static int layoutIdSmallS = 2131492952;
    public static int layoutIdSmallT = 2131492953;
    public static int layoutIdSmallU = 2131492955;
    public static int layoutIdSmallV = 2131492961;
    public static int layoutIdSmallW = 2131492962;
    public static int layoutIdSmallX = 2131492963;
    public static int layoutIdSmallY = 2131492965;
    public static int layoutIdSmallZ = 2131492967;
    // LoginActivity, OnboardingAdapter
    public static int activityLogin = R.layout.activity_login;
    public static int itemOnboarding = R.layout.item_onboarding;
    // AcercaDeActivity, VideoAdapter
    public static int activityAcercaDe = R.layout.activity_acerca_de;
    public static int itemVideo = R.layout.item_video;
    // IdentificacionActivity, AltaCerraduraActivity
    public static int identificacionActivity = R.layout.activity_identificacion;
    /**
     * ordenDialog and scanProgress copy separate R layouts: one for a dialog body and one for an
     * action bar progress view.
     */
    public static int ordenDialog = R.layout.dialog_orden;
    public static int scanProgress = R.layout.actionbar_indeterminate_progress;
    public static int activityAltaCerradura = R.layout.activity_alta_cerradura;
    // OrdenSeleccionadaActivity key dialog, WorkOrderExpandableAdapter
    public static int dialogoClave = R.layout.dialogo_clave;
    /**
     * itemOrder and itemStation are two different row layouts, so order rows and station rows
     * inflate separately.
     */
    public static int itemOrder = R.layout.item_order;
    public static int itemStation = R.layout.item_station;
}
