package ble;

/**
 * The lock's GATT UUIDs, as strings for UUID.fromString. Only the service UUID is known from the
 * code; the characteristics take UUIDs of the same family (de09a0NN-7142-11e7-8cf7-a6006ad3dba0).
 */
public final class BleUuids {

    /** The lock service; every characteristic below sits under it. */
    public static final String SERVICE_UUID = "de09a000-7142-11e7-8cf7-a6006ad3dba0";

    /** Read: the key reply (battery, firmware, status byte, encrypted session key), then the command replies. */
    public static final String RESPONSE_CHARACTERISTIC = "de09a001-7142-11e7-8cf7-a6006ad3dba0";

    /** Write: the open/close command frame. */
    public static final String COMMAND_CHARACTERISTIC = "de09a002-7142-11e7-8cf7-a6006ad3dba0";

    /** Read: one access log entry per read, empty when there are no more. */
    public static final String LOGS_CHARACTERISTIC = "de09a003-7142-11e7-8cf7-a6006ad3dba0";

    /** Write: the command frame on locks that take the encrypted close frame. */
    public static final String COMMAND_CHARACTERISTIC_ALT = "de09a004-7142-11e7-8cf7-a6006ad3dba0";

    /** Read: one sabotage log entry per read, empty when there are no more. */
    public static final String SABOTAGE_LOGS_CHARACTERISTIC = "de09a005-7142-11e7-8cf7-a6006ad3dba0";

    private BleUuids() {
    }
}
