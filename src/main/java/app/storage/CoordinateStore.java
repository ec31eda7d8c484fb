package app.storage;

import android.util.Log;

import com.caldarex.candadoble.objects.Coordenadas;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Coordinates of the opened padlocks, one per line in coordenadas.dat:
 * idCandado|alarmaActivada|longitude|latitude.
 */
public class CoordinateStore {

    private File file;

    public CoordinateStore(String pathname) {
        // Same convention as NotificationFileStore: the file name is appended with no separator.
        file = new File(pathname + "coordenadas.dat");
    }

    /** Returns an empty list when there is no file. */
    public List<Coordenadas> readAll() {
        List<Coordenadas> coordenadas = new ArrayList<Coordenadas>();
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String linea;
                while ((linea = br.readLine()) != null) {
                    StringTokenizer tokenizer = new StringTokenizer(linea, "|");
                    if (tokenizer.countTokens() == 4) {
                        coordenadas.add(new Coordenadas(Long.valueOf(tokenizer.nextToken()),
                                Boolean.valueOf(tokenizer.nextToken()),
                                Double.valueOf(tokenizer.nextToken()),
                                Double.valueOf(tokenizer.nextToken())));
                    }
                }
                br.close();
            } catch (Exception e) {
                Log.e("GestorFicheros", "Excepción al leer del fichero: " + e.toString());
            }
        }
        return coordenadas;
    }

    /** Appends one coordinate. */
    public void saveCoordenada(Coordenadas c) {
        List<Coordenadas> coordenadas = readAll();
        coordenadas.add(c);
        writeAll(coordenadas);
    }

    /** Stores the alarmaActivada flag of c for the entry with the same idCandado. */
    public void updateAlarm(Coordenadas c) {
        List<Coordenadas> coordenadas = readAll();
        for (Coordenadas coord : coordenadas) {
            if (coord.getIdCandado().equals(c.getIdCandado())) {
                coord.setAlarmaActivada(c.getAlarmaActivada());
            }
        }
        writeAll(coordenadas);
    }

    public void removeById(Long idCandado) {
        List<Coordenadas> coordenadas = readAll();
        List<Coordenadas> quedan = new ArrayList<Coordenadas>();
        for (Coordenadas coord : coordenadas) {
            if (!coord.getIdCandado().equals(idCandado)) {
                quedan.add(coord);
            }
        }
        writeAll(quedan);
    }

    public void deleteFile() {
        if (file.exists()) {
            file.delete();
        }
    }

    private void writeAll(List<Coordenadas> coordenadas) {
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            for (Coordenadas c : coordenadas) {
                bw.write(c.getIdCandado() + "|" + c.getAlarmaActivada() + "|" + c.getLongitude() + "|" + c.getLatitude());
                bw.write("\n");
            }
            bw.close();
        } catch (IOException ioe) {
            Log.e("GestorFicheros", "Excepción al guardar en fichero: " + ioe.toString());
        }
    }
}
