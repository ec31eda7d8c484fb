/*
 * Static, stateless conversions between bytes and hex text, plus a firmware-version decoder built
 * on them. parseFirmwareVersion turns the hex into bytes, maps each byte to one character, and
 * accepts the result only when every character is printable.
 */
package util;

/**
 * Hex text codec for the lock's frames (upper-case digits, no spaces) and the firmware version,
 * which the lock sends as three ASCII characters, e.g. "413035" is "A05".
 */
public final class HexUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift also handles negative bytes: (byte) 0xA5 gives A, then 5.
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /** Throws IllegalArgumentException on an odd length or a non-hex digit. */
    public static byte[] fromHexString(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    public static String hexToAscii(String hex) {
        // ISO-8859-1 maps each byte, 0x00 to 0xFF, to exactly one char, so no byte is dropped or
        // replaced before the printable check.
        return new String(fromHexString(hex), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The firmware version from its hex text, or null when it is not hex of printable ASCII. */
    public static String parseFirmwareVersion(String hex) {
        try {
            String version = hexToAscii(hex);
            for (char c : version.toCharArray()) {
                // Control bytes such as 0x0A, and anything from 0x80 up, fall outside this range
                // and give null.
                if (c < 0x20 || c > 0x7E) {
                    return null;
                }
            }
            // Empty hex decodes to an empty string, which is also reported as null.
            return version.isEmpty() ? null : version;
        }
        catch (RuntimeException e) {
            return null;
        }
    }

    private HexUtils() {
    }
}
