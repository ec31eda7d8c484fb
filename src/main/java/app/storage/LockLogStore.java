package app.storage;

import com.caldarex.candadoble.objects.LogCerradura;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The lock logs still to be uploaded: one JSON list in logscerradura.dat inside the given folder.
 */
public class LockLogStore {

    private final File file;

    public LockLogStore(String pathname) {
        file = new File(pathname, "logscerradura.dat");
    }

    /**
     * An empty list when there is no file or it cannot be read.
     */
    public List<LogCerradura> readAll() {
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (Reader reader = new FileReader(file)) {
            List<LogCerradura> logs = new Gson().fromJson(reader, new TypeToken<ArrayList<LogCerradura>>() { }.getType());
            return logs == null ? new ArrayList<>() : logs;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the file's content with the given logs.
     */
    public void writeAll(List<LogCerradura> logs) throws IOException {
        try (Writer writer = new FileWriter(file)) {
            new Gson().toJson(logs, writer);
        }
    }

    public void deleteFile() {
        file.delete();
    }
}
