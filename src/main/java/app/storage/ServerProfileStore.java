package app.storage;

import android.content.res.Resources;

import com.caldarex.candadoble.objects.PerfilServidor;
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
 * The server profiles, in order of addition: one JSON list in perfiles.dat inside the given folder.
 */
public class ServerProfileStore {

    private final File file;

    public ServerProfileStore(String pathname) {
        file = new File(pathname, "perfiles.dat");
    }

    /**
     * An empty list when there is no file or it cannot be read.
     */
    public List<PerfilServidor> loadProfiles() {
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (Reader reader = new FileReader(file)) {
            List<PerfilServidor> profiles = new Gson().fromJson(reader, new TypeToken<ArrayList<PerfilServidor>>() { }.getType());
            return profiles == null ? new ArrayList<>() : profiles;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * resources: as the callers pass it; not needed to store.
     */
    public void addProfile(PerfilServidor profile, Resources resources) throws Exception {
        List<PerfilServidor> profiles = loadProfiles();
        profiles.add(profile);
        write(profiles);
    }

    /**
     * Replaces the profile with the same id.
     */
    public void updateProfile(PerfilServidor profile, Resources resources) throws Exception {
        List<PerfilServidor> profiles = loadProfiles();
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getId().equals(profile.getId())) {
                profiles.set(i, profile);
            }
        }
        write(profiles);
    }

    public void deleteProfile(long id) {
        List<PerfilServidor> profiles = loadProfiles();
        profiles.removeIf(p -> p.getId() == id);
        try {
            write(profiles);
        } catch (IOException ignored) {
        }
    }

    private void write(List<PerfilServidor> profiles) throws IOException {
        try (Writer writer = new FileWriter(file)) {
            new Gson().toJson(profiles, writer);
        }
    }
}
