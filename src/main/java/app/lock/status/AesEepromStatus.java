/*
 * Pairs each one-byte status code with a human-readable message, and resolves a received code back
 * to its constant by linear search over values().
 */
package app.lock.status;

public enum AesEepromStatus {
    AES_EEPROM_OK ((byte) 0x00, "AES EEprom OK."),
    AES_EEPROM_NOK_APP ((byte) 0x01, "AES EEprom error keyApp."),
    AES_EEPROM_NOK_CLOUD ((byte) 0x02, "AES EEprom error keyCloud."),
    AES_EEPROM_NOK_RESET ((byte) 0x04, "AES EEprom error keyReset."),
    AES_EEPROM_NOK_GENERAL ((byte) 0x07, "AES EEprom error general.");

    private byte code;
    private String message;

    private AesEepromStatus(byte code, String message) {
        this.code = code;
        this.message = message;
    }

    // Obtiene el objeto AesEepromStatus a partir de su código
    public static AesEepromStatus fromCode(byte code) {
        for (AesEepromStatus aesEepromStatus : AesEepromStatus.values()) {
            if (aesEepromStatus.getCode() == code) {
                return aesEepromStatus;
            }
        }
        // Only exact matches resolve: an unlisted byte such as 0x03 returns null, so callers must
        // handle null before calling getCode or getMessage.
        return null;
    }

    public byte getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }
}
