/*
 * Builds the close command from the payload's date and identifier in a zeroed 16-byte array and
 * returns it as hex; the parsing constructor serves the reply.
 */
package frames;

/**
 * Close command, sent encrypted with the session key (16 bytes, one AES block):
 *   [0] 0x15 (21)
 *   [1..4] date (the session's "now")
 *   [5..12] identifier: the phone's IMEI
 *   [13..15] 0
 * Reply: see Frame (command 21).
 */
public class EncryptedCloseFrame extends Frame {

    public static final byte COMMAND = 0x15;

    public EncryptedCloseFrame() {
    }

    public EncryptedCloseFrame(byte[] data, int len) {
        super(data, len);
    }

    public String build() {
        byte[] frame = new byte[16];
        frame[0] = COMMAND;
        // The date must be set first, because putDate reads its fields. A null identifier is
        // written as zero digits.
        putDate(frame, 1, payload.date);
        putIdentifier(frame, 5, payload.identifier);
        return toHex(frame);
    }
}
