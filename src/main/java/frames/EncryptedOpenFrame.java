/*
 * Builds the open command from the payload. The caller sets the identifier, date, key and,
 * optionally, the card flag, then build() lays them into a zeroed 32-byte array and returns it as
 * hex. The parsing constructor reads the lock's reply instead.
 */
package frames;

/**
 * Open command, sent encrypted with the session key (32 bytes, two AES blocks):
 *   [0] 0x01
 *   [1..8] identifier: the phone's IMEI, or the technician's card for a card reader
 *   [9..12] date (the session's "now")
 *   [13..20] the virtual key (its llave, 16 hex digits)
 *   [21] 1 when the identifier is a card (setWiegand), else 0
 *   [22..31] 0
 * Reply: see Frame (command 1; a card reader adds the status byte).
 */
public class EncryptedOpenFrame extends Frame {

    public static final byte COMMAND = 0x01;

    public EncryptedOpenFrame() {
    }

    public EncryptedOpenFrame(byte[] data, int len) {
        super(data, len);
    }

    public void setWiegand(boolean wiegand) {
        payload.wiegand = wiegand;
    }

    /** The command as hex; a key longer than 8 bytes is cut, a shorter one filled with 0. */
    public String build() {
        byte[] frame = new byte[32];
        frame[0] = COMMAND;
        putIdentifier(frame, 1, payload.identifier);
        putDate(frame, 9, payload.date);
        byte[] key = fromHex(payload.key);
        // A key of "0011223344556677" fills bytes 13..20. A null key makes fromHex throw, so
        // setKey must come before build.
        System.arraycopy(key, 0, frame, 13, Math.min(8, key.length));
        frame[21] = (byte) (payload.wiegand ? 1 : 0);
        return toHex(frame);
    }
}
