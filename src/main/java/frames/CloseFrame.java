/*
 * Builds a fixed close command whose only non-zero byte is the command, so build() always returns
 * "02" followed by 30 zeros; the parsing constructor serves the reply.
 */
package frames;

/**
 * Close command without date or identifier, for a lock whose command characteristic is not the
 * encrypted one (16 bytes; encrypted with the session key once the firmware is known):
 *   [0] 0x02
 *   [1..15] 0
 * Reply: see Frame (command 2), read through header().
 */
public class CloseFrame extends Frame {

    public static final byte COMMAND = 0x02;

    public CloseFrame() {
    }

    public CloseFrame(byte[] data, int len) {
        super(data, len);
    }

    public String build() {
        byte[] frame = new byte[16];
        frame[0] = COMMAND;
        return toHex(frame);
    }
}
