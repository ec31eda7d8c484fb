/*
 * Maps the one-byte result codes of lock operations to constants that each carry a three-character
 * code string and a string resource id. fromCode turns a received byte into its constant, and
 * getMessage turns that constant into display text through the application's resources.
 */
package app.lock.status;

import com.caldarex.candadoble.MyApplication;
import com.caldarex.candadoble.ResourceIds;

public enum  OperationResult {
    /**
     * Each code string is "1" followed by the hex value of the byte. For example, 0x1A gives
     * "11A".
     */
    OP_OK                   ((byte)0x00, "100", ResourceIds.opOk),
    OP_ERROR                ((byte)0x01, "101", ResourceIds.opError),
    OP_BAD_CMD_COD          ((byte)0x02, "102", ResourceIds.opBadCmdCod),
    OP_BAD_CMD_LEN          ((byte)0x03, "103", ResourceIds.opBadCmdLen),
    OP_BAD_CMD_PARAM        ((byte)0x04, "104", ResourceIds.opBadCmdParam),

    OP_KEY_OK               ((byte)0x10, "110", ResourceIds.opKeyOk),
    OP_KEY_DECODING_ERROR   ((byte)0x11, "111", ResourceIds.opKeyDecodingError),
    OP_KEY_IMEI_NOT_MATCH   ((byte)0x12, "112", ResourceIds.opKeyImeiNotMatch),
    OP_KEY_BT_ADDR_NOT_MATCH((byte)0x13, "113", ResourceIds.opKeyBtAddrNotMatch),
    OP_KEY_TIME_NOT_VALID   ((byte)0x14, "114", ResourceIds.opKeyTimeNotValid),
    OP_OPEN                 ((byte)0x15, "115", ResourceIds.opOpen),
    OP_KEY_LOCKCLOSED       ((byte)0x16, "116", ResourceIds.opKeyLockclosed),

    OP_ERROR_OPEN_INT       ((byte)0x17, "117", ResourceIds.opErrorOpenInt),
    OP_ERROR_OPEN_EXT       ((byte)0x18, "118", ResourceIds.opErrorOpenExt),
    OP_ERROR_OPEN_BOTH      ((byte)0x19, "119", ResourceIds.opErrorOpenBoth),

    /**
     * As bytes, 0x98 and 0x99 become -104 and -103. The byte-to-byte comparison in fromCode still
     * matches them exactly.
     */
    OP_BAD_RESP             ((byte)0x98, "198", ResourceIds.opBadResp),
    OP_UNKNOWN_ERROR        ((byte)0x99, "199", ResourceIds.opUnknownError),

    /**
     * This constant is declared last even though its code falls between 0x19 and 0x98, and that
     * has no effect on lookups because the codes are unique.
     */
    OP_WIEGAND_END          ((byte)0x1A, "11A", ResourceIds.opWiegandEnd);

    private byte code;
    private String hexCode;
    private Integer messageResId;


    OperationResult(byte code, String hexCode, Integer messageResId){
        this.code = code;
        this.hexCode = hexCode;
        this.messageResId = messageResId;
    }

    // Unknown codes map to OP_UNKNOWN_ERROR
    public static OperationResult fromCode(byte code){
        // This is a linear scan, and the first constant whose code equals the byte is returned.
        for (OperationResult op : OperationResult.values()){
            if (op.getCode() == code)
                return op;
        }
        return OP_UNKNOWN_ERROR;
    }


    public String getMessage(){
        // messageResId is unboxed to an int and looked up in the application's resources, so the
        // text follows the device's current locale.
        return MyApplication.getInstance().getResources().getString(messageResId);
    }

    public byte getCode() {
        return code;
    }
}
