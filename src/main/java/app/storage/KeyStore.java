package app.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The keys file of earlier versions (llaves.dat inside the given folder: a Java-serialized list of
 * objects.Llave, unencrypted). Only read once, at start-up, to move its keys to the encrypted store.
 */
public class KeyStore {

    private final File file;

    public KeyStore(String pathname) {
        file = new File(pathname, "llaves.dat");
    }

    public boolean hasFile() {
        return file.exists();
    }

    /**
     * An empty list when the file cannot be read.
     */
    public List readAll() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List) in.readObject();
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    public void deleteFile() {
        file.delete();
    }
}
