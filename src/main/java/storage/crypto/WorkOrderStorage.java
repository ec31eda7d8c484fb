/*
 * Persists the order list as one serialized object written through an AES-GCM stream, and lends
 * the same read and write helpers to LockKeyStorage. Each file holds a 12-byte random IV followed
 * by the ciphertext and its 128-bit tag. The key comes from key(), which creates and stores it on
 * first use. The public methods are static synchronized and share the class lock, so
 * updateLockInOrders runs its whole load, change and save under that lock.
 */
package storage.crypto;

import android.content.Context;
import android.util.Base64;

import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stored work orders, in one AES-GCM encrypted file (ordenes.dat in the files folder). The AES
 * key is made on first use and kept in the app's private preferences ("StorageKey"). The order screen,
 * the sync worker and the reminder service use it from their own threads, one at a time.
 */
public class WorkOrderStorage {

    private static final String ORDERS_FILE = "ordenes.dat";

    /**
     * An empty list when nothing is stored.
     */
    @SuppressWarnings("unchecked")
    public static synchronized ArrayList<OrdenTrabajoAppVO> loadOrders(Context context) throws InvalidAlgorithmParameterException {
        // readEncrypted returns null only when ordenes.dat does not exist, so a fresh install, or
        // a call after clearOrders, gives an empty list.
        Object stored = readEncrypted(context, new File(context.getFilesDir(), ORDERS_FILE));
        return stored == null ? new ArrayList<>() : (ArrayList<OrdenTrabajoAppVO>) stored;
    }

    public static synchronized void saveOrders(ArrayList<OrdenTrabajoAppVO> orders, Context context) {
        writeEncrypted(context, new File(context.getFilesDir(), ORDERS_FILE), orders);
    }

    /**
     * Replaces the stored lock with the same id in every stored order.
     */
    public static synchronized void updateLockInOrders(CandadoVO candado, Context context) throws InvalidAlgorithmParameterException {
        ArrayList<OrdenTrabajoAppVO> orders = loadOrders(context);
        for (OrdenTrabajoAppVO order : orders) {
            for (EstacionBaseCandadosVO station : order.getCandados()) {
                ArrayList<CandadoVO> locks = station.getCandados();
                if (locks == null) continue;
                for (int i = 0; i < locks.size(); i++) {
                    // Locks with a null id never match, and when candado's id is null nothing
                    // matches, since equals(null) is false. A lock that appears in several orders
                    // is replaced in all of them.
                    if (locks.get(i).getId() != null && locks.get(i).getId().equals(candado.getId())) {
                        locks.set(i, candado);
                    }
                }
            }
        }
        // The whole list is written back even when nothing matched. The nested loadOrders and
        // saveOrders calls re-enter the class lock this method already holds.
        saveOrders(orders, context);
    }

    public static synchronized void clearOrders(Context context) {
        new File(context.getFilesDir(), ORDERS_FILE).delete();
    }

    /**
     * Null when the file does not exist. A file that does not decrypt or read throws.
     */
    static Object readEncrypted(Context context, File file) throws InvalidAlgorithmParameterException {
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] iv = new byte[12];
            // A file shorter than the 12-byte IV throws, and the catch below wraps the exception
            // in IllegalStateException.
            if (in.read(iv) != iv.length) {
                throw new IllegalStateException("Fichero cifrado incompleto: " + file.getName());
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The read needs the same IV and 128-bit tag length used at write time. A different
            // key or a changed byte fails the GCM check, and the read throws.
            cipher.init(Cipher.DECRYPT_MODE, key(context), new GCMParameterSpec(128, iv));
            try (ObjectInputStream ois = new ObjectInputStream(new CipherInputStream(in, cipher))) {
                return ois.readObject();
            }
        } catch (InvalidAlgorithmParameterException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("No se pudo leer " + file.getName(), e);
        }
    }

    static void writeEncrypted(Context context, File file, Object value) {
        try {
            byte[] iv = new byte[12];
            // Every write gets a new random IV, because GCM must never reuse an IV with the same
            // key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new GCMParameterSpec(128, iv));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(iv);
                // Closing the ObjectOutputStream also closes the CipherOutputStream, which writes
                // the final block and the GCM tag; a file without them does not decrypt.
                try (ObjectOutputStream oos = new ObjectOutputStream(new CipherOutputStream(out, cipher))) {
                    oos.writeObject(value);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("No se pudo guardar " + file.getName(), e);
        }
    }

    private static synchronized SecretKey key(Context context) throws GeneralSecurityException {
        android.content.SharedPreferences prefs = context.getSharedPreferences("StorageKey", Context.MODE_PRIVATE);
        String encoded = prefs.getString("aes", null);
        if (encoded == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            encoded = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            // commit writes the key to disk before returning, so no file gets encrypted with a key
            // that is not yet stored. NO_WRAP keeps the Base64 text on one line.
            prefs.edit().putString("aes", encoded).commit();
        }
        return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
    }
}
