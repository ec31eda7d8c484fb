/*
 * Static helpers that encrypt and decrypt through one shared method; the two calls differ only in
 * the mode passed to the cipher.
 */
package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES on whole 16-byte blocks (ECB, no padding), as the lock frames need: the session key is one
 * block encrypted with the key's claveApp, and every frame and log entry is one or two blocks
 * encrypted with the session key. Data that is not a whole number of blocks, or a key that is not
 * 16, 24 or 32 bytes, throws.
 */
public class AesCipher {

    public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) throws GeneralSecurityException {
        // A fresh Cipher on every call keeps no state between calls or threads. The key length
        // picks AES-128, -192 or -256, and with NoPadding a 32-byte open frame passes while 20
        // bytes throws.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
