/*
 * Shared machinery for the lock protocol. To send, a subclass fills the payload and calls build(),
 * which returns the command as upper-case hex. To read a reply, the parsing constructor records
 * how many characters count, parse() is given the text, and the results come back through header()
 * or payload(). One Payload per frame holds the command fields and the reply fields side by side.
 * Static helpers pack and unpack the 4-byte date and the 8-byte identifier and convert hex; on the
 * lock side, reply() and readCommand() use the same layouts.
 */
package frames;

import java.util.Calendar;

/**
 * Base of the lock frames: the fields the frames share, the reply they all parse, and the coding
 * of dates, identifiers and hex. All multi-byte numbers are big-endian.
 *
 * Reply (16 bytes, one AES block; encrypted with the session key once the firmware is known):
 *   [0] command echoed: 1 open, 2 close, 21 encrypted close, 3 manual close
 *   [1] result, an OperationResult code
 *   [2..3] access index (getIndiceAcceso)
 *   [4] log index of the entry the lock wrote (getCodigoRespuesta)
 *   [5..7] 0
 *   [8] status byte of card readers: SystemState code in the high nibble (statusByte)
 *   [9..15] 0
 * The app parses "I" + the hex of the first bytes it needs (4 for a manual close, 8, or 9 for a
 * card reader), or of the whole reply when it is not encrypted. A command that does not parse or
 * fails a check is answered with the same command and an error result.
 *
 * Date (4 bytes): bits 31-26 year - 2000, 25-22 month 1-12, 21-17 day, 16-12 hour, 11-6 minute,
 * 5-0 second, in the phone's and lock's local time.
 * Identifier (8 bytes): the IMEI or card code as hex digits: the first nibble holds the number of
 * digits (at most 15), then one digit a nibble, high nibble first, the rest 0.
 */
public class Frame {

    /**
     * Payload fields are package-private, so subclasses write them directly, as setWiegand does.
     * header() and payload() return this same object.
     */
    protected final Payload payload = new Payload();
    /**
     * How many characters of the reply text parse reads; 0, set by the no-argument constructor,
     * means the whole text. For example, 17 covers "I" plus 16 hex digits, the 8-byte reply.
     */
    private final int length;

    protected Frame() {
        length = 0;
    }

    /** Frame to be parsed from the text data ("I" + hex), of which len characters count. */
    protected Frame(byte[] data, int len) {
        length = len;
    }

    /** The reply's first two bytes, command and result, read from the same payload. */
    public Payload header() {
        return payload;
    }

    public Payload payload() {
        return payload;
    }

    /** Parses a reply given as "I" + hex; a reply shorter than the header throws. */
    public void parse(byte[] text) {
        // Clamps to the text actually given, so a length larger than the text reads all of it.
        // With length 9 only "I" and 8 hex digits are read, the first 4 bytes.
        int count = length > 0 ? Math.min(length, text.length) : text.length;
        if (count < 1 || text[0] != 'I') {
            throw new IllegalArgumentException("Reply without the I mark");
        }
        byte[] reply = fromHex(new String(text, 1, count - 1));
        if (reply.length < 2) {
            throw new IllegalArgumentException("Reply too short");
        }
        payload.command = reply[0];
        payload.result = reply[1];
        // indiceAcceso and codigoRespuesta are Integers and stay null when fewer than 5 bytes
        // arrive, as in the 4-byte manual-close read. Bytes 01 2C at [2..3] give 300.
        if (reply.length >= 5) {
            payload.indiceAcceso = ((reply[2] & 0xFF) << 8) | (reply[3] & 0xFF);
            payload.codigoRespuesta = reply[4] & 0xFF;
        }
        // Only the 9-byte card-reader read carries the status byte. Otherwise status keeps its
        // default of 0.
        if (reply.length >= 9) {
            payload.status = reply[8];
        }
    }

    /** Lock side: the plain reply to a command, to be encrypted with the session key. */
    public static byte[] reply(byte command, byte result, int indiceAcceso, int codigoRespuesta, byte status) {
        byte[] reply = new byte[16];
        reply[0] = command;
        reply[1] = result;
        // Only the low 16 bits of indiceAcceso go out, high byte first, so 300 becomes 01 2C;
        // codigoRespuesta keeps its low 8 bits.
        reply[2] = (byte) (indiceAcceso >> 8);
        reply[3] = (byte) indiceAcceso;
        reply[4] = (byte) codigoRespuesta;
        reply[8] = status;
        return reply;
    }

    /**
     * Lock side: decodes a decrypted command. The payload gives the command byte and, as the
     * command carries them, the identifier, date, key and card flag. Unknown commands give just
     * the command byte.
     */
    public static Payload readCommand(byte[] command) {
        Payload read = new Payload();
        read.command = command[0];
        // Each branch first checks the length its layout needs: 32 bytes for open, 13 for close up
        // to the end of the identifier. A short array yields only the command byte and is never
        // read past its end.
        if (command[0] == EncryptedOpenFrame.COMMAND && command.length >= 32) {
            read.identifier = getIdentifier(command, 1);
            read.date = getDate(command, 9);
            byte[] key = new byte[8];
            System.arraycopy(command, 13, key, 0, 8);
            read.key = toHex(key);
            read.wiegand = command[21] == 1;
        } else if (command[0] == EncryptedCloseFrame.COMMAND && command.length >= 13) {
            read.date = getDate(command, 1);
            read.identifier = getIdentifier(command, 5);
        }
        return read;
    }

    public static void putDate(byte[] buffer, int offset, Calendar date) {
        // Example: 2024-03-15 10:20:30 packs as 24<<26 | 3<<22 | 15<<17 | 10<<12 | 20<<6 | 30 =
        // 0x60DEA51E, written as 60 DE A5 1E. The year must lie in 2000-2063 to fit 6 bits, and
        // the month is turned from Calendar's 0-based value into 1-12.
        int packed = (date.get(Calendar.YEAR) - 2000) << 26 | (date.get(Calendar.MONTH) + 1) << 22
                | date.get(Calendar.DAY_OF_MONTH) << 17 | date.get(Calendar.HOUR_OF_DAY) << 12
                | date.get(Calendar.MINUTE) << 6 | date.get(Calendar.SECOND);
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (packed >> (24 - 8 * i));
        }
    }

    public static Calendar getDate(byte[] buffer, int offset) {
        int packed = 0;
        for (int i = 0; i < 4; i++) {
            packed = packed << 8 | (buffer[offset + i] & 0xFF);
        }
        Calendar date = Calendar.getInstance();
        date.clear();
        // The year is read with >>> because years from 2032 on set bit 31, and a signed shift
        // would make the year negative. The month goes back to 0-based; 0x60DEA51E decodes to
        // 2024-03-15 10:20:30.
        date.set(2000 + (packed >>> 26), ((packed >> 22) & 0xF) - 1, (packed >> 17) & 0x1F,
                (packed >> 12) & 0x1F, (packed >> 6) & 0x3F, packed & 0x3F);
        return date;
    }

    /** A null identifier is written as no digits; digits past the 15th are dropped. */
    public static void putIdentifier(byte[] buffer, int offset, String identifier) {
        String digits = identifier == null ? "" : identifier;
        int count = Math.min(15, digits.length());
        // These 8 bytes must be zero beforehand, as they are in a new frame array, because digits
        // are ORed in rather than assigned.
        buffer[offset] |= (byte) (count << 4);
        for (int i = 1; i <= count; i++) {
            int nibble = Character.digit(digits.charAt(i - 1), 16) & 0xF;
            // Digit i goes to byte i/2: odd digits in the low nibble, even ones in the high
            // nibble. "123" gives 31 23 00 00 00 00 00 00.
            buffer[offset + i / 2] |= (byte) (i % 2 == 0 ? nibble << 4 : nibble);
        }
    }

    public static String getIdentifier(byte[] buffer, int offset) {
        StringBuilder digits = new StringBuilder();
        // The digit count comes from the first high nibble. A count of 0, as written for a null
        // identifier, gives an empty string.
        int count = (buffer[offset] >> 4) & 0xF;
        for (int i = 1; i <= count; i++) {
            int nibble = (buffer[offset + i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0xF;
            digits.append(Character.toUpperCase(Character.forDigit(nibble, 16)));
        }
        return digits.toString();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return hex.toString();
    }

    /** Spaces are skipped; other non-hex characters or an odd digit count throw. */
    public static byte[] fromHex(String hex) {
        // Only spaces are removed, so "02 00" decodes like "0200"; any other whitespace counts as
        // a non-hex character and throws.
        String compact = hex.replace(" ", "");
        if (compact.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length");
        }
        byte[] bytes = new byte[compact.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(compact.charAt(2 * i), 16);
            int low = Character.digit(compact.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not hex: " + compact);
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }

    /**
     * What a frame carries: the command's identifier, date and key (set before build), and the
     * reply's command, result, indexes and status byte (read by parse). The lock reads the first
     * group back with readCommand.
     */
    public static class Payload {
        String identifier;
        Calendar date;
        String key;
        boolean wiegand;
        byte command;
        byte result;
        /**
         * A null here means the parsed reply was too short to carry the indexes.
         */
        Integer indiceAcceso;
        Integer codigoRespuesta;
        byte status;

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setDate(Calendar date) {
            this.date = date;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getIdentifier() {
            return identifier;
        }

        public Calendar getDate() {
            return date;
        }

        public String getKey() {
            return key;
        }

        public boolean isWiegand() {
            return wiegand;
        }

        public byte command() {
            return command;
        }

        public byte result() {
            return result;
        }

        public Integer getIndiceAcceso() {
            return indiceAcceso;
        }

        public Integer getCodigoRespuesta() {
            return codigoRespuesta;
        }

        public byte statusByte() {
            return status;
        }
    }
}
