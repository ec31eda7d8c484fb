/*
 * Checks the byte paths between the phone and a lock without Bluetooth. A frame built by the app's
 * frame classes is turned into bytes with Frame.fromHex, passed through AesCipher, and read back
 * with Frame.readCommand as the lock side does. The lock's reply, made with Frame.reply and
 * encrypted, is decrypted and handed to the frame's parse as "I"-prefixed hex text, the way
 * replyText builds it. Log entries, a wrong session key and a partial AES block are checked the
 * same way. The tests share only constants, so they can run in any order.
 */
package frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

import app.errors.NotificationParseException;
import app.protocol.NotificationParser;
import crypto.AesCipher;

/** The frame, cipher and log-entry round trips the open/close job rests on. */
public class LockFramesTest {

    /**
     * CLAVE_APP wraps the session key as the key reply does, and SESSION encrypts frames and
     * replies. The tests need only that these two 16-byte keys differ from each other and from the
     * wrong key used later.
     */
    private static final byte[] CLAVE_APP = Frame.fromHex("00112233445566778899AABBCCDDEEFF");
    private static final byte[] SESSION = Frame.fromHex("0F1E2D3C4B5A69788796A5B4C3D2E1F0");
    private static final String IMEI = "356938035643809";
    private static final Calendar NOW = new GregorianCalendar(2026, Calendar.MARCH, 9, 14, 5, 31);

    /** What decryptResponse does: decrypt, hex, keep the first chars, prefix "I". */
    private static String replyText(byte[] encrypted, byte[] key, int chars) throws Exception {
        // With chars = 18 the result is "I" followed by the first 18 hex digits, which are the
        // first 9 decrypted bytes; later bytes are dropped.
        return "I" + Frame.toHex(AesCipher.decrypt(encrypted, key)).substring(0, chars);
    }

    @Test
    public void openFrameReachesTheLockAndItsReplyComesBack() throws Exception {
        // The session key travels encrypted with claveApp, as in the key reply.
        byte[] session = AesCipher.decrypt(AesCipher.encrypt(SESSION, CLAVE_APP), CLAVE_APP);
        // The app's side: the setters fill the frame that build() returns as hex, and fromHex
        // turns it into the bytes encrypted with the unwrapped key.
        EncryptedOpenFrame frame = new EncryptedOpenFrame();
        frame.setWiegand(true);
        frame.payload().setIdentifier("0A1B2C3F");
        frame.payload().setDate(NOW);
        frame.payload().setKey("5A1C9E37B2D40F68");
        byte[] sent = AesCipher.encrypt(Frame.fromHex(frame.build()), session);

        // The lock's side decrypts with SESSION itself, which gives the frame back only because
        // unwrapping with CLAVE_APP returned the same 16 bytes.
        Frame.Payload read = Frame.readCommand(AesCipher.decrypt(sent, SESSION));
        assertEquals(EncryptedOpenFrame.COMMAND, read.command());
        assertEquals("0A1B2C3F", read.getIdentifier());
        assertEquals(NOW.getTimeInMillis(), read.getDate().getTimeInMillis());
        assertEquals("5A1C9E37B2D40F68", read.getKey());
        assertTrue(read.isWiegand());

        // The lock's reply has command 1, result 0x10, access index 300, log index 19 and status
        // byte 0x30, in the argument order of Frame.reply; each assert below reads one of them
        // back.
        byte[] reply = AesCipher.encrypt(Frame.reply((byte) 1, (byte) 0x10, 300, 19, (byte) 0x30), SESSION);
        String text = replyText(reply, session, 18);
        EncryptedOpenFrame answer = new EncryptedOpenFrame(text.getBytes(), text.length());
        answer.parse(text.getBytes());
        assertEquals(1, answer.payload().command());
        assertEquals(0x10, answer.payload().result());
        assertEquals(Integer.valueOf(300), answer.payload().getIndiceAcceso());
        assertEquals(Integer.valueOf(19), answer.payload().getCodigoRespuesta());
        assertEquals(0x30, answer.payload().statusByte());
    }

    @Test
    public void closeFramesAndAWrongKey() throws Exception {
        EncryptedCloseFrame close = new EncryptedCloseFrame();
        close.payload().setDate(NOW);
        close.payload().setIdentifier(IMEI);
        // The close frame is read straight from build() without encryption: command 21, with the
        // IMEI as identifier.
        Frame.Payload read = Frame.readCommand(Frame.fromHex(close.build()));
        assertEquals(21, read.command());
        assertEquals(IMEI, read.getIdentifier());
        assertEquals(NOW.getTimeInMillis(), read.getDate().getTimeInMillis());
        assertEquals(CloseFrame.COMMAND, Frame.readCommand(Frame.fromHex(new CloseFrame().build())).command());

        // A phone holding another claveApp gets another session key: the reply does not decrypt
        // to a close reply, which decryptResponse turns into OP_BAD_RESP.
        byte[] wrongSession = AesCipher.decrypt(AesCipher.encrypt(SESSION, CLAVE_APP), Frame.fromHex("FFEEDDCCBBAA99887766554433221100"));
        // The reply is encrypted with SESSION but decrypted with wrongSession, so the 16 hex
        // digits kept are unrelated to it; the test requires only that the command read is neither
        // 21 nor 2.
        byte[] reply = AesCipher.encrypt(Frame.reply((byte) 21, (byte) 0x00, 7, 3, (byte) 0), SESSION);
        String text = replyText(reply, wrongSession, 16);
        EncryptedCloseFrame answer = new EncryptedCloseFrame(text.getBytes(), text.length());
        answer.parse(text.getBytes());
        assertNotEquals(21, answer.payload().command());
        assertNotEquals(2, answer.payload().command());

        // A manual close reply is read from its first 4 bytes only.
        text = replyText(AesCipher.encrypt(Frame.reply((byte) 3, (byte) 0x01, 0, 0, (byte) 0), SESSION), SESSION, 8);
        // 8 hex digits are the 4 bytes that header() reads, and command 3 and result 0x01 come
        // back from them.
        ManualCloseFrame manual = new ManualCloseFrame(text.getBytes(), text.length());
        manual.parse(text.getBytes());
        assertEquals(3, manual.header().command());
        assertEquals(1, manual.header().result());
        try {
            // 15 bytes is not a whole 16-byte AES block, and decrypt must throw a
            // GeneralSecurityException for it.
            AesCipher.decrypt(new byte[15], SESSION);
            fail("a part block must not decrypt");
        } catch (java.security.GeneralSecurityException expected) {
        }
    }

    @Test
    public void logEntryRoundTripAndBadEntries() throws Exception {
        // The entry holds log index 19, event code 0x02, index 1234, NOW and the IMEI;
        // getNotificacion() must give each of them back.
        byte[] entry = NotificationParser.build((byte) 19, (byte) 0x02, 1234, NOW, IMEI);
        byte[] decrypted = AesCipher.decrypt(AesCipher.encrypt(entry, SESSION), SESSION);
        // Encrypting and then decrypting with the same key must return exactly the built entry,
        // length included.
        assertArrayEquals(entry, decrypted);
        String text = "I" + Frame.toHex(decrypted);
        NotificationParser parser = new NotificationParser(text.getBytes(), text.length());
        parser.parse(text.getBytes());
        assertEquals(19, parser.getNotificacion().getIndiceLog());
        assertEquals(0x02, parser.getNotificacion().getCodigoEvento());
        assertEquals(1234, parser.getNotificacion().getIndice());
        assertEquals(NOW.getTimeInMillis(), parser.getNotificacion().getFecha().getTimeInMillis());
        assertEquals(IMEI, parser.getNotificacion().getImei());

        // An entry that failed to decrypt reaches the parser as "I" alone.
        for (String bad : new String[] {"I", "I" + Frame.toHex(entry).substring(2), "X" + Frame.toHex(entry)}) {
            // The inputs are "I" alone, the hex with its first byte (two digits) removed, and the
            // full hex after "X" instead of "I"; each must raise NotificationParseException.
            try {
                new NotificationParser(bad.getBytes(), bad.length()).parse(bad.getBytes());
                fail(bad);
            } catch (NotificationParseException expected) {
            }
        }
    }
}
