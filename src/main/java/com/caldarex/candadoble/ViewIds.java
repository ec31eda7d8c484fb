/*
 * Holds view identifiers as public static int fields that are not final, so any code can reassign
 * them and none can be used as a switch case label. The lettered fields are literals. The fields
 * after the first comment copy values from the generated R id table once, when the class
 * initializes. RegenerarContrasenyaActivity looks up emailEditText, submitButton and infoTextView
 * through these fields in onCreate.
 */
package com.caldarex.candadoble;

public abstract class ViewIds {
    /**
     * A letter may have a plain, a 0-suffixed and a 1-suffixed field. Being literals, they keep
     * these values whatever the generated id table holds.
     */
    public static int viewIdA = 2131296407;
    public static int viewIdA0 = 2131296703;
    public static int viewIdA1 = 2131296972;
    public static int viewIdB = 2131296459;
    public static int viewIdB0 = 2131296704;
    public static int viewIdB1 = 2131296981;
    public static int viewIdC = 2131296460;
    public static int viewIdC0 = 2131296705;
    public static int viewIdD = 2131296477;
    public static int viewIdD0 = 2131296706;
    public static int viewIdE = 2131296485;
    public static int viewIdE0 = 2131296707;
    public static int viewIdF = 2131296486;
    public static int viewIdF0 = 2131296770;
    public static int viewIdG = 2131296487;
    public static int viewIdG0 = 2131296771;
    public static int viewIdH = 2131296488;
    public static int viewIdH0 = 2131296773;
    public static int viewIdI = 2131296489;
    public static int viewIdI0 = 2131296783;
    public static int viewIdJ = 2131296490;
    public static int viewIdJ0 = 2131296833;
    public static int viewIdK = 2131296501;
    public static int viewIdK0 = 2131296841;
    /**
     * RegenerarContrasenyaActivity looks this up as its email input and casts it to EditText, so
     * the view with this id must be an EditText or the cast throws.
     */
    public static int emailEditText = 2131296502;
    public static int viewIdL0 = 2131296855;
    public static int viewIdM = 2131296503;
    public static int viewIdM0 = 2131296856;
    public static int viewIdN = 2131296504;
    public static int viewIdN0 = 2131296883;
    public static int viewIdO = 2131296505;
    public static int viewIdO0 = 2131296884;
    public static int viewIdP = 2131296507;
    public static int viewIdP0 = 2131296885;
    public static int viewIdQ = 2131296510;
    public static int viewIdQ0 = 2131296887;
    public static int viewIdR = 2131296511;
    public static int viewIdR0 = 2131296888;
    public static int viewIdS = 2131296512;
    public static int viewIdS0 = 2131296889;
    public static int viewIdT = 2131296513;
    public static int viewIdT0 = 2131296893;
    public static int viewIdU = 2131296514;
    public static int viewIdU0 = 2131296895;
    public static int viewIdV = 2131296515;
    public static int viewIdV0 = 2131296899;
    public static int viewIdW = 2131296535;
    public static int viewIdW0 = 2131296900;
    public static int viewIdX = 2131296557;
    public static int viewIdX0 = 2131296901;
    public static int viewIdY = 2131296558;
    public static int viewIdY0 = 2131296902;
    public static int viewIdZ = 2131296559;
    public static int viewIdZ0 = 2131296903;
    /**
     * The small-letter series follows the same plain, 0 and 1 pattern as the capital series, also
     * with literal values.
     */
    public static int viewIdSmallA = 2131296312;
    public static int viewIdSmallA0 = 2131296560;
    public static int viewIdSmallA1 = 2131296904;
    public static int viewIdSmallB = 2131296320;
    public static int viewIdSmallB0 = 2131296562;
    public static int viewIdSmallB1 = 2131296905;
    public static int viewIdSmallC = 2131296321;
    public static int viewIdSmallC0 = 2131296563;
    public static int viewIdSmallC1 = 2131296906;
    public static int viewIdSmallD = 2131296325;
    public static int viewIdSmallD0 = 2131296568;
    public static int viewIdSmallD1 = 2131296908;
    public static int viewIdSmallE = 2131296327;
    public static int viewIdSmallE0 = 2131296569;
    public static int viewIdSmallE1 = 2131296916;
    public static int viewIdSmallF = 2131296333;
    public static int viewIdSmallF0 = 2131296570;
    public static int viewIdSmallF1 = 2131296917;
    public static int viewIdSmallG = 2131296335;
    public static int viewIdSmallG0 = 2131296571;
    public static int viewIdSmallG1 = 2131296918;
    public static int viewIdSmallH = 2131296376;
    public static int viewIdSmallH0 = 2131296572;
    public static int viewIdSmallH1 = 2131296919;
    public static int viewIdSmallI = 2131296377;
    public static int viewIdSmallI0 = 2131296573;
    public static int viewIdSmallI1 = 2131296922;
    public static int viewIdSmallJ = 2131296378;
    public static int viewIdSmallJ0 = 2131296574;
    public static int viewIdSmallJ1 = 2131296924;
    public static int viewIdSmallK = 2131296379;
    public static int viewIdSmallK0 = 2131296576;
    public static int viewIdSmallK1 = 2131296925;
    public static int viewIdSmallL = 2131296380;
    public static int viewIdSmallL0 = 2131296577;
    public static int viewIdSmallL1 = 2131296926;
    public static int viewIdSmallM = 2131296381;
    public static int viewIdSmallM0 = 2131296578;
    public static int viewIdSmallM1 = 2131296927;
    public static int viewIdSmallN = 2131296382;
    public static int viewIdSmallN0 = 2131296579;
    public static int viewIdSmallN1 = 2131296928;
    public static int viewIdSmallO = 2131296383;
    public static int viewIdSmallO0 = 2131296591;
    public static int viewIdSmallO1 = 2131296943;
    public static int viewIdSmallP = 2131296384;
    public static int viewIdSmallP0 = 2131296596;
    public static int viewIdSmallP1 = 2131296958;
    public static int viewIdSmallQ = 2131296385;
    public static int viewIdSmallQ0 = 2131296600;
    /**
     * The text that setFormEnabled shows while the reset form is disabled and hides while it is
     * enabled. It is cast to TextView when looked up.
     */
    public static int infoTextView = 2131296959;
    public static int viewIdSmallR = 2131296386;
    public static int viewIdSmallR0 = 2131296628;
    public static int viewIdSmallR1 = 2131296960;
    public static int viewIdSmallS = 2131296387;
    public static int viewIdSmallS0 = 2131296630;
    public static int viewIdSmallS1 = 2131296962;
    public static int viewIdSmallT = 2131296389;
    public static int viewIdSmallT0 = 2131296662;
    public static int viewIdSmallT1 = 2131296963;
    /**
     * The reset form's submit button, cast to Button on lookup and switched on and off by
     * setFormEnabled.
     */
    public static int submitButton = 2131296390;
    public static int viewIdSmallU0 = 2131296663;
    public static int viewIdSmallU1 = 2131296964;
    public static int viewIdSmallV = 2131296398;
    public static int viewIdSmallV0 = 2131296664;
    public static int viewIdSmallV1 = 2131296965;
    public static int viewIdSmallW = 2131296399;
    public static int viewIdSmallW0 = 2131296699;
    public static int viewIdSmallW1 = 2131296967;
    public static int viewIdSmallX = 2131296404;
    public static int viewIdSmallX0 = 2131296700;
    public static int viewIdSmallX1 = 2131296968;
    public static int viewIdSmallY = 2131296405;
    public static int viewIdSmallY0 = 2131296701;
    public static int viewIdSmallY1 = 2131296969;
    public static int viewIdSmallZ = 2131296406;
    public static int viewIdSmallZ0 = 2131296702;
    public static int viewIdSmallZ1 = 2131296971;
    // LoginActivity, OnboardingAdapter
    public static int userInput = R.id.userInput;
    /**
     * Each R-based field copies its value when ViewIds initializes. Reassigning a field later
     * changes what callers read here, but not the R value itself.
     */
    public static int passwordInput = R.id.passwordInput;
    public static int loginButton = R.id.loginButton;
    public static int rememberUserCheck = R.id.rememberUserCheck;
    public static int rememberPasswordCheck = R.id.rememberPasswordCheck;
    public static int statusText = R.id.statusText;
    public static int profileText = R.id.profileText;
    public static int infoText = R.id.infoText;
    public static int offlineSwitch = R.id.offlineSwitch;
    /**
     * The three menu item ids copy R values in the same way as the view ids around them.
     */
    public static int menuConfig = R.id.menuConfig;
    public static int menuManuals = R.id.menuManuals;
    public static int menuAbout = R.id.menuAbout;
    /**
     * The title, description and image ids of an onboarding item, read by the adapter when it
     * binds an item.
     */
    public static int onboardingTitle = R.id.onboardingTitle;
    public static int onboardingDescription = R.id.onboardingDescription;
    public static int onboardingImage = R.id.onboardingImage;
    // AcercaDeActivity, VideoAdapter
    public static int versionText = R.id.versionText;
    /**
     * The date text and the three link views are separate ids from the version text above them.
     */
    public static int dateText = R.id.dateText;
    public static int privacyLink = R.id.privacyLink;
    public static int termsLink = R.id.termsLink;
    public static int cookiesLink = R.id.cookiesLink;
    /**
     * The thumbnail, title and download button that VideoAdapter fills for each video entry.
     */
    public static int videoThumbnail = R.id.videoThumbnail;
    public static int videoTitle = R.id.videoTitle;
    public static int downloadButton = R.id.downloadButton;
    // IdentificacionActivity, AltaCerraduraActivity
    public static int swipeRefresh = R.id.swipeRefresh;
    /**
     * The device list and swipeRefresh are separate views, so the refresh gesture and the list
     * each have their own id.
     */
    public static int deviceList = R.id.deviceList;
    public static int ordenSpinner = R.id.ordenSpinner;
    public static int acceptButton = R.id.acceptButton;
    public static int cancelButton = R.id.cancelButton;
    /**
     * menuRefresh, menuStop and menuProgress are menu item ids for the action bar scan controls.
     */
    public static int menuRefresh = R.id.menuRefresh;
    public static int menuStop = R.id.menuStop;
    public static int menuProgress = R.id.menuProgress;
    /**
     * nameInput, macText, typeText and registerButton are the lock registration fields.
     */
    public static int nameInput = R.id.nameInput;
    public static int macText = R.id.macText;
    public static int typeText = R.id.typeText;
    public static int registerButton = R.id.registerButton;
    // OrdenSeleccionadaActivity key dialog, its adapters, WorkOrderExpandableAdapter
    public static int editClave = R.id.editClave;
    public static int botonCerrar = R.id.botonCerrar;
    public static int botonAceptar = R.id.botonAceptar;
    /**
     * The time slot, lock icon, site code, warning and expand views of an order row.
     */
    public static int timeSlotText = R.id.timeSlotText;
    public static int lockIcon = R.id.lockIcon;
    public static int siteCodeText = R.id.siteCodeText;
    public static int exclamationIcon = R.id.exclamationIcon;
    public static int expandIcon = R.id.expandIcon;
    /**
     * orderTitleText, orderDescriptionText and stationNameText fill the order and station rows of
     * the expandable list.
     */
    public static int orderTitleText = R.id.orderTitleText;
    public static int orderDescriptionText = R.id.orderDescriptionText;
    public static int stationNameText = R.id.stationNameText;
}
