/*
 * Saves and loads lists of virtual keys per order and site. Encryption and Java serialization go
 * through WorkOrderStorage's readEncrypted and writeEncrypted, so both classes share one AES key.
 * Every method looks only at .dat files in the llaves folder, and the order number is recovered
 * from the file name alone.
 */
package storage.crypto;

import android.content.Context;

import com.caldarex.vo.estacionbase.LlaveVirtualVO;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * The virtual keys, one encrypted file per order number and site ("llaves/<numOrden>_<idSite>.dat"
 * in the files folder), encrypted as WorkOrderStorage encrypts.
 */
public class LockKeyStorage {

    private static File folder(Context context) {
        // mkdirs on every call makes sure the folder exists before any listing or write, and does
        // nothing when it already exists.
        File folder = new File(context.getFilesDir(), "llaves");
        folder.mkdirs();
        return folder;
    }

    public static void saveKeys(long numOrden, long idSite, ArrayList<LlaveVirtualVO> keys, Context context) {
        // Each save replaces the whole file for that order and site with a freshly encrypted copy.
        WorkOrderStorage.writeEncrypted(context, new File(folder(context), numOrden + "_" + idSite + ".dat"), keys);
    }

    /**
     * An empty list when nothing is stored for that order and site.
     */
    @SuppressWarnings("unchecked")
    public static List<LlaveVirtualVO> loadKeysByOrderAndSite(Context context, Long numOrden, Long idEstacionBase) throws InvalidAlgorithmParameterException {
        Object stored = WorkOrderStorage.readEncrypted(context, new File(folder(context), numOrden + "_" + idEstacionBase + ".dat"));
        return stored == null ? new ArrayList<>() : (List<LlaveVirtualVO>) stored;
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<LlaveVirtualVO> loadAllKeys(Context context) throws InvalidAlgorithmParameterException {
        ArrayList<LlaveVirtualVO> all = new ArrayList<>();
        for (File file : files(context)) {
            all.addAll((List<LlaveVirtualVO>) WorkOrderStorage.readEncrypted(context, file));
        }
        return all;
    }

    public static void deleteFilesByOrder(Context context, Long numOrden) {
        for (File file : files(context)) {
            // Matching the number plus "_" keeps order 1 from deleting 12_7.dat.
            if (file.getName().startsWith(numOrden + "_")) {
                file.delete();
            }
        }
    }

    /**
     * The order numbers that have key files, each once.
     */
    public static List<Long> listStoredOrderNumbers(Context context) {
        List<Long> ids = new ArrayList<>();
        for (File file : files(context)) {
            // The order number is the text before the first underscore, so "12_7.dat" gives 12.
            Long id = Long.valueOf(file.getName().substring(0, file.getName().indexOf('_')));
            // An order with several sites is listed once: 12_7.dat and 12_9.dat give just 12.
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static boolean hasStoredFiles(Context context) {
        return files(context).length > 0;
    }

    public static void deleteAllFiles(Context context) {
        for (File file : files(context)) {
            file.delete();
        }
    }

    private static File[] files(Context context) {
        File[] files = folder(context).listFiles((dir, name) -> name.endsWith(".dat"));
        // listFiles returns null when the folder cannot be listed; returning an empty array lets
        // every caller loop without a check.
        return files == null ? new File[0] : files;
    }
}
