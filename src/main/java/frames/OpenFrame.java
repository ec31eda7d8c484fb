/*
 * Has only the parsing constructor and no build(), so an instance can only parse a reply and
 * expose it through header().
 */
package frames;

/**
 * Reply to an open sent before the firmware is known, not encrypted (the app never builds a plain
 * open command; it sends the EncryptedOpenFrame bytes as they are). Layout: see Frame (command 1),
 * read whole through header().
 */
public class OpenFrame extends Frame {

    public OpenFrame(byte[] data, int len) {
        super(data, len);
    }
}
