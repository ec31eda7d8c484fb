package app.storage;

import android.content.Context;

import com.caldarex.candadoble.objects.LogCerradura;
import com.caldarex.candadoble.objects.MiLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The app's own log (MiLog entries, one JSON line each in logsapp.dat inside the given folder),
 * shown by LogActivity. The static methods reach the pending lock logs of LockLogStore.
 */
public class AppLogStore {

    private static final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(Calendar.class, (JsonSerializer<Calendar>) (c, t, ctx) -> new JsonPrimitive(c.getTimeInMillis()))
            .registerTypeHierarchyAdapter(Calendar.class, (JsonDeserializer<Calendar>) (json, t, ctx) -> {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(json.getAsLong());
                return c;
            })
            .create();

    private final File file;

    public AppLogStore(String pathname) {
        file = new File(pathname, "logsapp.dat");
    }

    /**
     * Write errors are ignored: a log line must never stop the app.
     */
    public synchronized void addLog(MiLog log) {
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(gson.toJson(log) + "\n");
        } catch (IOException ignored) {
        }
    }

    public synchronized List<MiLog> readAllLogs() throws IOException {
        List<MiLog> logs = new ArrayList<>();
        if (!file.exists()) {
            return logs;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                logs.add(gson.fromJson(line, MiLog.class));
            }
        }
        return logs;
    }

    public synchronized void deleteFiles() {
        file.delete();
    }

    /**
     * The pending lock logs (LockLogStore's file).
     */
    public static ArrayList getLogs(Context context) {
        return new ArrayList<>(new LockLogStore(context.getFilesDir().getPath()).readAll());
    }

    /**
     * Removes the given lock logs (same fields) from LockLogStore's file; the others stay.
     */
    public static void deleteLogs(Context context, ArrayList logs) {
        LockLogStore store = new LockLogStore(context.getFilesDir().getPath());
        List<LogCerradura> remaining = store.readAll();
        for (Object sent : logs) {
            remaining.removeIf(log -> gson.toJson(log).equals(gson.toJson(sent)));
        }
        try {
            store.writeAll(remaining);
        } catch (IOException ignored) {
        }
    }
}
