/*
 * Holds Android resource identifiers in static int fields so that other classes can read them by
 * field name. The first run of fields holds literal numbers. The fields after the "//
 * LoginActivity" comment take their values from the generated R.string class, grouped under the
 * screens named in the existing comments. Every field is public, static and not final, so each is
 * set once when the class is initialised, any code can reassign it, and none can serve as a case
 * label in a switch.
 */
package com.caldarex.candadoble;

/**
 * The class is abstract and has only static members, so it acts as a named holder and cannot be
 * instantiated itself.
 */
public abstract class ResourceIds {
    /**
     * These literal values are fixed at compile time of this file and do not follow changes to the
     * generated resource table, unlike the R.string-backed fields further down.
     */
    static public int resourceId7f11001b = 2131820571;
    static public int resourceId7f11001c = 2131820572;
    static public int resourceId7f11001d = 2131820573;
    static public int resourceId7f11001e = 2131820574;
    static public int resourceId7f110029 = 2131820585;
    static public int resourceId7f110038 = 2131820600;
    static public int resourceId7f110040 = 2131820608;
    static public int resourceId7f110041 = 2131820609;
    static public int resourceId7f110042 = 2131820610;
    static public int resourceId7f110043 = 2131820611;
    static public int resourceId7f110044 = 2131820612;
    static public int resourceId7f110045 = 2131820613;
    static public int resourceId7f110046 = 2131820614;
    static public int resourceId7f110047 = 2131820615;
    static public int resourceId7f110048 = 2131820616;
    static public int resourceId7f110049 = 2131820617;
    static public int resourceId7f11004e = 2131820622;
    static public int resourceId7f11004f = 2131820623;
    static public int resourceId7f110050 = 2131820624;
    static public int resourceId7f110067 = 2131820647;
    static public int resourceId7f11006c = 2131820652;
    static public int resourceId7f11006f = 2131820655;
    static public int resourceId7f110070 = 2131820656;
    static public int resourceId7f110079 = 2131820665;
    static public int resourceId7f11007a = 2131820666;
    static public int resourceId7f11007b = 2131820667;

    static public int resourceId7f11007c = 2131820668;
    static public int resourceId7f110090 = 2131820688;
    static public int resourceId7f110092 = 2131820690;
    static public int resourceId7f110093 = 2131820691;
    static public int resourceId7f110095 = 2131820693;
    static public int resourceId7f110096 = 2131820694;
    static public int resourceId7f110099 = 2131820697;
    static public int resourceId7f11009a = 2131820698;
    static public int resourceId7f11009f = 2131820703;
    static public int resourceId7f1100a5 = 2131820709;
    static public int resourceId7f1100a6 = 2131820710;
    static public int resourceId7f1100a7 = 2131820711;
    static public int resourceId7f1100a8 = 2131820712;
    static public int resourceId7f1100aa = 2131820714;
    static public int resourceId7f1100ab = 2131820715;
    static public int resourceId7f1100af = 2131820719;
    static public int resourceId7f1100b0 = 2131820720;
    static public int resourceId7f1100b1 = 2131820721;
    static public int resourceId7f1100b2 = 2131820722;
    static public int resourceId7f1100b3 = 2131820723;
    static public int resourceId7f1100b5 = 2131820725;
    static public int resourceId7f1100b6 = 2131820726;
    static public int resourceId7f1100b8 = 2131820728;
    static public int resourceId7f1100bb = 2131820731;
    static public int resourceId7f1100bc = 2131820732;
    static public int resourceId7f1100bd = 2131820733;

    static public int resourceId7f1100be = 2131820734;
    static public int resourceId7f1100bf = 2131820735;
    static public int resourceId7f1100c0 = 2131820736;
    static public int resourceId7f1100c1 = 2131820737;
    static public int resourceId7f1100c5 = 2131820741;
    static public int resourceId7f1100c6 = 2131820742;
    static public int resourceId7f1100c7 = 2131820743;
    static public int resourceId7f1100c9 = 2131820745;
    static public int resourceId7f1100ca = 2131820746;
    static public int resourceId7f1100cb = 2131820747;
    static public int resourceId7f1100cc = 2131820748;
    static public int resourceId7f1100cd = 2131820749;
    static public int resourceId7f1100ce = 2131820750;
    static public int resourceId7f1100cf = 2131820751;
    static public int resourceId7f1100d0 = 2131820752;
    static public int resourceId7f1100d1 = 2131820753;
    static public int resourceId7f1100d2 = 2131820754;
    static public int resourceId7f1100d3 = 2131820755;
    static public int resourceId7f1100d4 = 2131820756;
    static public int resourceId7f1100d5 = 2131820757;
    static public int resourceId7f1100d6 = 2131820758;
    static public int resourceId7f1100d7 = 2131820759;
    static public int resourceId7f1100d8 = 2131820760;
    static public int resourceId7f1100d9 = 2131820761;
    static public int resourceId7f1100da = 2131820762;
    static public int resourceId7f1100db = 2131820763;

    static public int resourceId7f1100dc = 2131820764;
    static public int resourceId7f1100dd = 2131820765;
    static public int resourceId7f1100de = 2131820766;
    static public int resourceId7f1100df = 2131820767;
    static public int resourceId7f1100e0 = 2131820768;
    static public int resourceId7f1100e4 = 2131820772;
    static public int resourceId7f1100e5 = 2131820773;
    static public int resourceId7f1100e7 = 2131820775;
    static public int resourceId7f1100e8 = 2131820776;
    static public int resourceId7f1100e9 = 2131820777;
    static public int resourceId7f1100eb = 2131820779;
    static public int resourceId7f1100ec = 2131820780;
    static public int resourceId7f1100ef = 2131820783;
    static public int resourceId7f1100f1 = 2131820785;
    static public int resourceId7f1100f3 = 2131820787;
    static public int resourceId7f1100f4 = 2131820788;
    static public int resourceId7f1100f5 = 2131820789;
    static public int resourceId7f1100f7 = 2131820791;
    static public int resourceId7f1100f8 = 2131820792;
    static public int resourceId7f1100f9 = 2131820793;
    static public int resourceId7f1100fa = 2131820794;
    static public int resourceId7f1100fb = 2131820795;
    static public int resourceId7f1100fd = 2131820797;
    static public int resourceId7f1100fe = 2131820798;
    static public int resourceId7f110100 = 2131820800;
    static public int resourceId7f110101 = 2131820801;

    static public int resourceId7f110102 = 2131820802;
    static public int resourceId7f110104 = 2131820804;
    static public int resourceId7f110105 = 2131820805;
    static public int resourceId7f110106 = 2131820806;
    static public int resourceId7f11010e = 2131820814;
    static public int resourceId7f11010f = 2131820815;
    static public int resourceId7f110110 = 2131820816;
    static public int resourceId7f110111 = 2131820817;
    static public int resourceId7f110112 = 2131820818;
    static public int resourceId7f110115 = 2131820821;
    static public int resourceId7f110116 = 2131820822;
    static public int resourceId7f110117 = 2131820823;
    static public int resourceId7f110118 = 2131820824;
    static public int resourceId7f11011b = 2131820827;
    static public int resourceId7f110121 = 2131820833;
    static public int resourceId7f110122 = 2131820834;
    static public int resourceId7f110123 = 2131820835;
    static public int resourceId7f110124 = 2131820836;
    static public int resourceId7f110125 = 2131820837;
    static public int resourceId7f110126 = 2131820838;
    static public int resourceId7f110129 = 2131820841;
    static public int resourceId7f11012b = 2131820843;
    static public int resourceId7f11012e = 2131820846;
    static public int resourceId7f11012f = 2131820847;
    static public int resourceId7f110130 = 2131820848;
    static public int resourceId7f110134 = 2131820852;

    static public int resourceId7f110135 = 2131820853;
    static public int resourceId7f110136 = 2131820854;
    static public int resourceId7f110137 = 2131820855;
    static public int resourceId7f110138 = 2131820856;
    static public int resourceId7f110139 = 2131820857;
    static public int resourceId7f11013b = 2131820859;
    static public int resourceId7f11013c = 2131820860;
    static public int resourceId7f11013e = 2131820862;
    static public int resourceId7f11013f = 2131820863;
    static public int resourceId7f110142 = 2131820866;
    static public int resourceId7f110143 = 2131820867;
    static public int resourceId7f110146 = 2131820870;
    static public int resourceId7f110147 = 2131820871;
    static public int resourceId7f110148 = 2131820872;
    static public int resourceId7f110149 = 2131820873;
    static public int resourceId7f11014a = 2131820874;
    static public int resourceId7f11014b = 2131820875;
    static public int resourceId7f110151 = 2131820881;
    static public int resourceId7f110154 = 2131820884;
    static public int resourceId7f110155 = 2131820885;
    static public int resourceId7f110156 = 2131820886;
    static public int resourceId7f110157 = 2131820887;
    static public int resourceId7f110158 = 2131820888;
    static public int resourceId7f110159 = 2131820889;
    static public int resourceId7f11015a = 2131820890;
    static public int resourceId7f11015b = 2131820891;

    static public int resourceId7f11015c = 2131820892;
    static public int resourceId7f11015d = 2131820893;
    static public int resourceId7f11015e = 2131820894;
    static public int resourceId7f11015f = 2131820895;
    static public int resourceId7f110160 = 2131820896;
    static public int resourceId7f110161 = 2131820897;
    static public int resourceId7f110162 = 2131820898;
    static public int resourceId7f110163 = 2131820899;
    static public int resourceId7f110164 = 2131820900;
    static public int resourceId7f110165 = 2131820901;
    static public int resourceId7f110166 = 2131820902;
    static public int resourceId7f110167 = 2131820903;
    static public int resourceId7f110168 = 2131820904;
    static public int resourceId7f110169 = 2131820905;
    static public int resourceId7f11016a = 2131820906;
    static public int resourceId7f11016b = 2131820907;
    static public int resourceId7f11016c = 2131820908;
    static public int resourceId7f11016d = 2131820909;
    static public int resourceId7f11016e = 2131820910;
    static public int resourceId7f11016f = 2131820911;
    static public int resourceId7f110170 = 2131820912;
    static public int resourceId7f110171 = 2131820913;
    static public int resourceId7f110172 = 2131820914;
    static public int resourceId7f110173 = 2131820915;
    static public int resourceId7f110174 = 2131820916;
    static public int resourceId7f110175 = 2131820917;

    static public int resourceId7f110176 = 2131820918;
    static public int resourceId7f110177 = 2131820919;
    static public int resourceId7f110178 = 2131820920;
    static public int resourceId7f110179 = 2131820921;
    static public int resourceId7f11017a = 2131820922;
    static public int resourceId7f11017b = 2131820923;
    static public int resourceId7f11017c = 2131820924;
    static public int resourceId7f11017d = 2131820925;
    static public int resourceId7f11017e = 2131820926;
    static public int resourceId7f11017f = 2131820927;
    static public int resourceId7f110180 = 2131820928;
    static public int resourceId7f110181 = 2131820929;
    static public int resourceId7f110182 = 2131820930;
    static public int resourceId7f110183 = 2131820931;
    static public int resourceId7f110184 = 2131820932;
    static public int resourceId7f110185 = 2131820933;
    static public int resourceId7f110186 = 2131820934;
    static public int resourceId7f110187 = 2131820935;
    static public int resourceId7f110188 = 2131820936;
    static public int resourceId7f110189 = 2131820937;
    static public int resourceId7f11018a = 2131820938;
    static public int resourceId7f11018b = 2131820939;
    static public int resourceId7f11022e = 2131821102;
    static public int resourceId7f11022f = 2131821103;
    static public int resourceId7f110231 = 2131821105;
    static public int resourceId7f110232 = 2131821106;

    static public int resourceId7f110233 = 2131821107;
    static public int resourceId7f110234 = 2131821108;
    static public int resourceId7f110235 = 2131821109;
    static public int resourceId7f110236 = 2131821110;
    static public int resourceId7f11023b = 2131821115;
    static public int resourceId7f110244 = 2131821124;
    static public int resourceId7f110246 = 2131821126;
    static public int resourceId7f110247 = 2131821127;
    static public int resourceId7f11024b = 2131821131;
    static public int resourceId7f11024e = 2131821134;
    static public int resourceId7f110255 = 2131821141;
    static public int resourceId7f110256 = 2131821142;
    static public int resourceId7f11025f = 2131821151;
    static public int resourceId7f110270 = 2131821168;
    static public int resourceId7f110275 = 2131821173;
    static public int resourceId7f110276 = 2131821174;
    static public int resourceId7f110277 = 2131821175;
    static public int resourceId7f11027e = 2131821182;
    static public int resourceId7f11027f = 2131821183;
    static public int resourceId7f110280 = 2131821184;
    static public int resourceId7f110281 = 2131821185;
    static public int resourceId7f110282 = 2131821186;
    static public int resourceId7f110283 = 2131821187;
    static public int resourceId7f110284 = 2131821188;
    static public int resourceId7f110285 = 2131821189;
    static public int resourceId7f110288 = 2131821192;

    static public int resourceId7f110289 = 2131821193;
    static public int resourceId7f11028a = 2131821194;
    static public int resourceId7f11029f = 2131821215;
    // LoginActivity
    static public int days = R.string.days;
    static public int day = R.string.day;
    static public int lockoutPrefix = R.string.lockoutPrefix;
    static public int lockoutSuffix = R.string.lockoutSuffix;
    static public int attemptsLeftPrefixPlural = R.string.attemptsLeftPrefixPlural;
    static public int attemptsLeftPrefixSingular = R.string.attemptsLeftPrefixSingular;
    static public int attemptsLeftSuffixPlural = R.string.attemptsLeftSuffixPlural;
    static public int attemptsLeftSuffixSingular = R.string.attemptsLeftSuffixSingular;
    static public int errorImei = R.string.errorImei;
    static public int errorNotAuthorized = R.string.errorNotAuthorized;
    static public int errorTemporaryLock = R.string.errorTemporaryLock;
    static public int errorNotActive = R.string.errorNotActive;
    static public int errorRequestAuthorization = R.string.errorRequestAuthorization;
    static public int mandatoryUpdate = R.string.mandatoryUpdate;
    static public int permissionsConfirm = R.string.permissionsConfirm;
    static public int accept = R.string.accept;
    static public int cancel = R.string.cancel;
    static public int permissionsDenied = R.string.permissionsDenied;
    static public int errorSavePreferences = R.string.errorSavePreferences;
    static public int errorSaveSessionTimes = R.string.errorSaveSessionTimes;
    static public int errorSaveCredentials = R.string.errorSaveCredentials;
    static public int errorSaveWiegandKey = R.string.errorSaveWiegandKey;
    static public int errorSaveKeyValidity = R.string.errorSaveKeyValidity;
    static public int offlineLoginUnavailable = R.string.offlineLoginUnavailable;
    static public int updateTitle = R.string.updateTitle;
    static public int update = R.string.update;
    static public int later = R.string.later;
    static public int emptyUser = R.string.emptyUser;
    static public int emptyPassword = R.string.emptyPassword;
    static public int connecting = R.string.connecting;
    static public int profileLabel = R.string.profileLabel;
    static public int prefMainScreenOrderKey = R.string.prefMainScreenOrderKey;
    static public int prefMainScreenOrderDefault = R.string.prefMainScreenOrderDefault;
    // AcercaDeActivity
    static public int noBrowserFound = R.string.msg_no_browser;
    static public int releaseDate = R.string.releaseDate;
    // IdentificacionActivity, AltaCerraduraActivity
    static public int gattErrorMessage = R.string.gattErrorMessage;
    static public int firmwareErrorMessage = R.string.firmwareErrorMessage;
    static public int lockWithoutKeyMessage = R.string.lockWithoutKeyMessage;
    /**
     * Reads the same resource as connecting above, so both fields hold the same id unless one of
     * them is reassigned.
     */
    static public int connectingMessage = R.string.connecting;
    /**
     * The resource name starts with a capital B (Ble_not_supported), unlike the field name.
     */
    static public int bleNotSupported = R.string.Ble_not_supported;
    static public int autoConnectKey = R.string.autoConnectKey;
    static public int typeCandado = R.string.typeCandado;
    static public int typeCilindro = R.string.typeCilindro;
    static public int typeDepositoLlaves = R.string.typeDepositoLlaves;
    static public int typeCerraduraElectrica = R.string.typeCerraduraElectrica;
    static public int typeMedioCilindro = R.string.typeMedioCilindro;
    static public int typeLectorWiegand = R.string.typeLectorWiegand;
    static public int resultDialogTitle = R.string.resultDialogTitle;
    /**
     * Same resource as accept above, exposed again under a second name for this group.
     */
    static public int acceptButton = R.string.accept;
    static public int registerError = R.string.registerError;
    static public int registerSuccess = R.string.registerSuccess;
    static public int registerFailed = R.string.registerFailed;
    static public int retryLater = R.string.retryLater;
    static public int offlineSession = R.string.offlineSession;
    static public int nameEmpty = R.string.nameEmpty;
    static public int nameTooLong = R.string.nameTooLong;
    // OrdenSeleccionadaActivity, TimeSlotAdapter, WorkOrderExpandableAdapter, OperationResult, SystemState
    static public int bateriaMala = R.string.bateriaMala;
    static public int bateriaRegular = R.string.bateriaRegular;
    static public int bateriaBien = R.string.bateriaBien;
    static public int nivelBateria = R.string.nivelBateria;
    static public int estadoBateria = R.string.estadoBateria;
    static public int infoLabel = R.string.infoLabel;
    /**
     * Reads R.string.orden_trabajo, which does not follow the field's own name.
     */
    static public int orderLabel = R.string.orden_trabajo;
    static public int timeSlotLabel = R.string.timeSlotLabel;
    static public int opOk = R.string.opOk;
    static public int opError = R.string.opError;
    static public int opBadCmdCod = R.string.opBadCmdCod;
    static public int opBadCmdLen = R.string.opBadCmdLen;
    static public int opBadCmdParam = R.string.opBadCmdParam;
    static public int opKeyOk = R.string.opKeyOk;
    static public int opKeyDecodingError = R.string.opKeyDecodingError;
    static public int opKeyImeiNotMatch = R.string.opKeyImeiNotMatch;
    static public int opKeyBtAddrNotMatch = R.string.opKeyBtAddrNotMatch;
    static public int opKeyTimeNotValid = R.string.opKeyTimeNotValid;
    static public int opOpen = R.string.opOpen;
    static public int opKeyLockclosed = R.string.opKeyLockclosed;
    static public int opErrorOpenInt = R.string.opErrorOpenInt;
    static public int opErrorOpenExt = R.string.opErrorOpenExt;
    static public int opErrorOpenBoth = R.string.opErrorOpenBoth;
    static public int opBadResp = R.string.opBadResp;
    static public int opUnknownError = R.string.opUnknownError;
    static public int opWiegandEnd = R.string.opWiegandEnd;
    static public int sysUnk = R.string.sysUnk;
    static public int sysDisarmed = R.string.sysDisarmed;
    static public int sysDisarmedAlarms = R.string.sysDisarmedAlarms;
    static public int sysArmed = R.string.sysArmed;
    static public int sysArmedAlarms = R.string.sysArmedAlarms;
    static public int sysErrReading = R.string.sysErrReading;
    static public int sysUsrNotAuth = R.string.sysUsrNotAuth;
    static public int sysInterfaceBusy = R.string.sysInterfaceBusy;
}
