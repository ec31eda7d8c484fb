package app.provider;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.storage.LockLogStore;

/**
 * The lock logs read from a lock and still to be uploaded, kept in LockLogStore's file (the one
 * the upload and the daily sync send and delete).
 */
public class LlavesProvider {

    /**
     * Adds the given LogCerradura entries to the stored ones; an entry already stored (same
     * fields) is not added twice.
     */
    public static void guardarPendientes(Context context, ArrayList logs) {
        LockLogStore store = new LockLogStore(context.getFilesDir().getPath());
        List stored = store.readAll();
        Gson gson = new Gson();
        List<String> json = new ArrayList<>();
        for (Object log : stored) {
            json.add(gson.toJson(log));
        }
        for (Object log : logs) {
            if (!json.contains(gson.toJson(log))) {
                stored.add(log);
                json.add(gson.toJson(log));
            }
        }
        try {
            store.writeAll(stored);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList load(Context context) {
        return new ArrayList<>(new LockLogStore(context.getFilesDir().getPath()).readAll());
    }
}
