/*
 * Same shape as the plain close with a different first byte: build() always returns "03" followed
 * by 30 zeros. The reply is read through the parsing constructor, 4 bytes, that is "I" and 8 hex
 * digits.
 */
package frames;

/**
 * Manual close: closes the lock at once, without logs or checks (16 bytes; encrypted with the
 * session key once the firmware is known):
 *   [0] 0x03
 *   [1..15] 0
 * Reply: see Frame (command 3); the app reads only its first 4 bytes, through header().
 */
public class ManualCloseFrame extends Frame {

    public static final byte COMMAND = 0x03;

    public ManualCloseFrame() {
    }

    public ManualCloseFrame(byte[] data, int len) {
        super(data, len);
    }

    public String build() {
        byte[] frame = new byte[16];
        frame[0] = COMMAND;
        return toHex(frame);
    }
}
