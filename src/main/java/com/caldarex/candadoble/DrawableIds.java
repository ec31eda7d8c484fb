/*
 * Holds drawable identifiers as public static int fields that are not final, so any code can
 * reassign them and none can be used as a switch case label. The letter-named fields are fixed
 * literals. The named fields below the first comment copy values from the generated R drawable
 * table when the class initializes. Several named fields copy the same R drawable, but each is a
 * separate int, so reassigning one leaves the others unchanged. RegenerarContrasenyaActivity uses
 * drawableIdSmallV as the icon of its result dialog.
 */
package com.caldarex.candadoble;

public abstract class DrawableIds {
    /**
     * These capital-letter fields never read R, so they keep exactly these values whatever the
     * generated resource table holds.
     */
    public static int drawableIdA = 2131230916;
    public static int drawableIdB = 2131230925;
    public static int drawableIdC = 2131230926;
    public static int drawableIdD = 2131230927;
    public static int drawableIdE = 2131230928;
    public static int drawableIdF = 2131230929;
    public static int drawableIdG = 2131230930;
    public static int drawableIdH = 2131230933;
    public static int drawableIdI = 2131230934;
    public static int drawableIdJ = 2131230936;
    public static int drawableIdK = 2131230940;
    public static int drawableIdL = 2131230942;
    public static int drawableIdM = 2131230943;
    public static int drawableIdN = 2131230944;
    public static int drawableIdO = 2131230945;
    public static int drawableIdP = 2131230946;
    public static int drawableIdQ = 2131230947;
    public static int drawableIdR = 2131230948;
    public static int drawableIdS = 2131230949;
    public static int drawableIdT = 2131230950;
    public static int drawableIdU = 2131230951;
    public static int drawableIdV = 2131230952;
    public static int drawableIdW = 2131230957;
    public static int drawableIdX = 2131230958;
    public static int drawableIdY = 2131230959;
    public static int drawableIdZ = 2131230960;
    /**
     * Most small letters up to Q come as a pair: a plain field and a 0-suffixed partner. The
     * partner's value is not next to the plain one, so neither can be derived from the other.
     */
    public static int drawableIdSmallA = 2131230843;
    public static int drawableIdSmallA0 = 2131230961;
    public static int drawableIdSmallB = 2131230844;
    public static int drawableIdSmallB0 = 2131230975;
    public static int drawableIdSmallC = 2131230845;
    public static int drawableIdSmallC0 = 2131230976;
    public static int drawableIdSmallD = 2131230846;
    public static int drawableIdSmallD0 = 2131230977;
    public static int drawableIdSmallE = 2131230856;
    public static int drawableIdSmallE0 = 2131230978;
    public static int drawableIdSmallF = 2131230857;
    public static int drawableIdSmallF0 = 2131230979;
    public static int drawableIdSmallG = 2131230858;
    public static int drawableIdSmallG0 = 2131230980;
    public static int drawableIdSmallH = 2131230859;
    public static int drawableIdSmallH0 = 2131230982;
    public static int drawableIdSmallI = 2131230860;
    public static int drawableIdSmallI0 = 2131230984;
    public static int drawableIdSmallJ = 2131230861;
    public static int drawableIdSmallJ0 = 2131230985;
    public static int drawableIdSmallK = 2131230881;
    public static int drawableIdSmallK0 = 2131231009;
    public static int drawableIdSmallL = 2131230882;
    public static int drawableIdSmallL0 = 2131231065;
    public static int drawableIdSmallM = 2131230883;
    public static int drawableIdSmallM0 = 2131231066;
    public static int drawableIdSmallN = 2131230891;
    public static int drawableIdSmallN0 = 2131231067;
    public static int drawableIdSmallO = 2131230893;
    public static int drawableIdSmallO0 = 2131231071;
    public static int drawableIdSmallP = 2131230894;
    public static int drawableIdSmallP0 = 2131231076;
    public static int drawableIdSmallQ = 2131230904;
    public static int drawableIdSmallQ0 = 2131231077;
    public static int drawableIdSmallR = 2131230905;
    /**
     * From R onward, the small letters have no 0-suffixed partner.
     */
    public static int drawableIdSmallS = 2131230906;
    public static int drawableIdSmallT = 2131230907;
    public static int drawableIdSmallU = 2131230908;
    /**
     * Read by RegenerarContrasenyaActivity.showResultDialog as the icon of the success dialog.
     */
    public static int drawableIdSmallV = 2131230910;
    public static int drawableIdSmallW = 2131230912;
    public static int drawableIdSmallX = 2131230913;
    public static int drawableIdSmallY = 2131230914;
    public static int drawableIdSmallZ = 2131230915;
    // Push messages (MyFirebaseMessagingService)
    public static int notificationIcon = R.drawable.ic_notification;
    // IdentificacionActivity lock grid, AltaCerraduraActivity result dialog
    public static int iconCandado = R.drawable.ic_lock_candado;
    /**
     * Each lock-type icon copies a different R drawable, so changing one resource affects only its
     * own field.
     */
    public static int iconCilindro = R.drawable.ic_lock_cilindro;
    public static int iconDepositoLlaves = R.drawable.ic_lock_deposito_llaves;
    public static int iconCerraduraElectrica = R.drawable.ic_lock_cerradura_electrica;
    public static int iconMedioCilindro = R.drawable.ic_lock_medio_cilindro;
    public static int iconLectorWiegand = R.drawable.ic_lock_lector_wiegand;
    /**
     * alertIcon reads its own R drawable, separate from the lock-type icons above.
     */
    public static int alertIcon = R.drawable.ic_dialog_result;
    // AlertDialogs (app.logtype)
    public static int iconAttention = R.drawable.icon_attention;
    /**
     * The four dialog icons each copy a distinct R drawable, so each log type keeps its own icon.
     */
    public static int iconError = R.drawable.icon_error;
    public static int iconInfo = R.drawable.icon_info;
    public static int iconWarning = R.drawable.icon_warning;
    // OrdenSeleccionadaActivity, LockKeyAdapter, WorkOrderExpandableAdapter
    public static int padlockOpen = R.drawable.padlock_600_open;
    /**
     * padlockClosed is the only padlock field on padlock_600_icon. padlockOpen,
     * padlockOpenAnimated, candado_abierto and candado_abierto_grande all copy padlock_600_open,
     * so the open and animated names currently show the same image.
     */
    public static int padlockClosed = R.drawable.padlock_600_icon;
    public static int padlockOpenAnimated = R.drawable.padlock_600_open;
    public static int candado_abierto = R.drawable.padlock_600_open;
    public static int candado_abierto_grande = R.drawable.padlock_600_open;
    /**
     * Five open-key names copy key_600_open. Only keyDepositClosed uses key_600_icon.
     */
    public static int keyBoxOpen = R.drawable.key_600_open;
    public static int keyBoxOpenAnimated = R.drawable.key_600_open;
    public static int keyDepositOpen = R.drawable.key_600_open;
    public static int keyDepositClosed = R.drawable.key_600_icon;
    public static int deposito_abierto = R.drawable.key_600_open;
    public static int deposito_abierto_grande = R.drawable.key_600_open;
    /**
     * equipo_abierto copies the same open cylinder drawable as cylinderOpen, cylinderOpenAnimated
     * and cilindro_abierto_grande.
     */
    public static int cylinderOpen = R.drawable.cylinder_600_open;
    public static int cylinderClosed = R.drawable.cylinder_600_icon;
    public static int cylinderOpenAnimated = R.drawable.cylinder_600_open;
    public static int cilindro_abierto_grande = R.drawable.cylinder_600_open;
    public static int equipo_abierto = R.drawable.cylinder_600_open;
    /**
     * The half-cylinder fields use the m_cylinder drawables rather than the 600-sized cylinder
     * images above.
     */
    public static int halfCylinderOpen = R.drawable.m_cylinder_open;
    public static int halfCylinderClosed = R.drawable.m_cylinder_150;
    public static int medio_cilindro_abierto = R.drawable.m_cylinder_open;
    /**
     * The closed electric lock uses the grey close drawable, while both open names share
     * electric_150_open.
     */
    public static int electricLockOpen = R.drawable.electric_150_open;
    public static int electricLockClosed = R.drawable.electric_150_close_grey;
    public static int cerradura_abierta = R.drawable.electric_150_open;
    /**
     * The three colored open-key fields each point at their own drawable.
     */
    public static int greenKeyOpen = R.drawable.key_open_green;
    public static int redKeyOpen = R.drawable.key_open_red;
    public static int orangeKeyOpen = R.drawable.key_open_orange;
    public static int wiegandReader = R.drawable.reader_150;
    /**
     * lockDefault copies the 150-sized padlock, which is distinct from the 600-sized padlock
     * drawables used by the padlock fields.
     */
    public static int lockDefault = R.drawable.padlock_150;
    public static int errorIcon = R.drawable.ic_error;
    /**
     * Expanded shows the expand-less arrow and collapsed shows the expand-more arrow, so the arrow
     * points toward the action that is available.
     */
    public static int expandedIcon = R.drawable.ic_expand_less;
    public static int collapsedIcon = R.drawable.ic_expand_more;
    /**
     * The pending and ok status backgrounds are separate drawables, so a status change swaps the
     * background resource.
     */
    public static int statusPendingBackground = R.drawable.status_pending_bg;
    public static int statusOkBackground = R.drawable.status_ok_bg;
}
