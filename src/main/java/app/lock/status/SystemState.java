/*
 * Pairs each system state byte with a string resource id for its message. Callers read the id
 * through getMessageResId and resolve it to text themselves.
 */
package app.lock.status;

import com.caldarex.candadoble.ResourceIds;

public enum SystemState {
    SYS_UNK             ((byte)0x00, ResourceIds.sysUnk),
    SYS_DISARMED        ((byte)0x01, ResourceIds.sysDisarmed),
    SYS_DISARMED_ALARMS ((byte)0x02, ResourceIds.sysDisarmedAlarms),
    SYS_ARMED           ((byte)0x03, ResourceIds.sysArmed),
    SYS_ARMED_ALARMS    ((byte)0x04, ResourceIds.sysArmedAlarms),
    SYS_ERR_READING     ((byte)0x05, ResourceIds.sysErrReading),
    SYS_USR_NOT_AUTH    ((byte)0x06, ResourceIds.sysUsrNotAuth),
    SYS_INTERFACE_BUSY  ((byte)0x07, ResourceIds.sysInterfaceBusy);

    private byte code;
    private Integer messageResId;

    SystemState(byte code, Integer messageResId){
        this.code = code;
        this.messageResId = messageResId;
    }


    /**
     * This returns the boxed id without resolving it, unlike OperationResult.getMessage, which
     * returns the text.
     */
    public Integer getMessageResId(){
        return this.messageResId;
    }

}
