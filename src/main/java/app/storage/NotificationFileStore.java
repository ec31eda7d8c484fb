/*
 * Keeps notifications as one pipe-separated line each in notificaciones.dat, inside the folder
 * given to the constructor. save and saveAll append records through writeNotification and create
 * the file first when it is absent. loadAll reads every line back through parseNotification, and
 * delete removes the file. The writer and the parser share one field order and the same
 * placeholder words for null optional fields, so a change to either must be made in both. Write
 * errors are logged and dropped, so callers get no signal that a record was lost.
 */
package app.storage;

import android.util.Log;

import com.caldarex.candadoble.objects.Notificacion;
import com.caldarex.vo.estacionbase.TimestampNotificacionVO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class NotificationFileStore {

    /**
     * Set once in the constructor; every method works on this one path and reopens it for each
     * call.
     */
    private File file;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    public NotificationFileStore(String pathname) {
        // The file goes inside the pathname folder.
        file = new File(pathname, "notificaciones.dat");
    }

    /**
     * Appends one record, using append mode when the file exists or creating it first when it does
     * not. An IOException is only logged, but a NullPointerException from writeNotification is not
     * caught and reaches the caller.
     */
    public void save(Notificacion n) {
        if (file.exists()) {
            // Abre el fichero para añadir al final de lo que ya exista
            try (FileWriter fw = new FileWriter(file, true); BufferedWriter bw = new BufferedWriter(fw)) {
                writeNotification(bw, n);
                bw.flush();
            } catch (IOException ioe) {
                Log.e("GestorFicheros", "Excepción al guardar en fichero: " + ioe.toString());
            }
        } else {
            // Crea el fichero
            try {
                file.createNewFile();
                try (FileWriter fw = new FileWriter(file); BufferedWriter bw = new BufferedWriter(fw)) {
                    writeNotification(bw, n);
                    bw.flush();
                }
            } catch (IOException ioe) {
                Log.e("GestorFicheros", "Excepción al guardar en fichero: " + ioe.toString());
            }
        }
    }

    /**
     * Writes the whole list through one writer, flushing after each record. An empty list still
     * creates the file when it is missing.
     */
    public void saveAll(List<Notificacion> notificaciones) {
        if (file.exists()) {
            // Abre el fichero para añadir al final de lo que ya exista
            try (FileWriter fw = new FileWriter(file, true); BufferedWriter bw = new BufferedWriter(fw)) {
                for (Notificacion n : notificaciones) {
                    writeNotification(bw, n);
                    bw.flush();
                }
            } catch (IOException ioe) {
                Log.e("GestorFicheros", "Excepción al guardar en fichero: " + ioe.toString());
            }
        } else {
            // Crea el fichero
            try {
                file.createNewFile();
                try (FileWriter fw = new FileWriter(file); BufferedWriter bw = new BufferedWriter(fw)) {
                    for (Notificacion n : notificaciones) {
                        writeNotification(bw, n);
                        bw.flush();
                    }
                }
            } catch (IOException ioe) {
                Log.e("GestorFicheros", "Excepción al guardar en fichero: " + ioe.toString());
            }
        }
    }

    /**
     * Returns one Notificacion per line that parses, in file order, or an empty list when the file
     * is absent. Lines with fewer than 14 fields are skipped.
     */
    public List<Notificacion> loadAll () {
        List<Notificacion> notificaciones = new ArrayList<Notificacion>();
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String linea = null;
                do {
                    linea = br.readLine();
                    if (linea != null) {
                        Notificacion n = parseNotification(linea);
                        if (n != null) {
                            notificaciones.add(n);
                        }
                    }
                } while (linea != null);
            } catch (Exception e) {
                // Any exception, such as a NumberFormatException from parseNotification, deletes
                // the whole file. Records parsed before the failing line stay in the returned
                // list, and the lines after it are lost.
                delete();
                Log.e("GestorFicheros", "Excepción al leer del fichero: " + e.toString());
            }
        }
        return notificaciones;
    }

    public void delete() {
        if (file.exists()) {
            // The boolean result of File.delete is ignored.
            file.delete();
        }
    }

    /**
     * Writes fields 0 to 13 in the order parseNotification reads them, then a newline. Order id,
     * lock id, event and timestamp must be non-null, or the toString, write or getter calls throw.
     * No field may be empty or contain "|", because StringTokenizer splits on every "|" and skips
     * empty tokens, which shifts later fields.
     */
    private void writeNotification(BufferedWriter bw, Notificacion n) throws IOException{
        bw.write(n.getIdOrdenTrabajo().toString() ); bw.write("|");
        bw.write(n.getIdCandado().toString() ); bw.write("|");
        bw.write(n.getEvento() ); bw.write("|");
        bw.write(String.valueOf(n.getTimestampNotificacionVO().getYear()) ); bw.write("|");
        bw.write(String.valueOf(n.getTimestampNotificacionVO().getMonth()) ); bw.write("|");
        bw.write(String.valueOf(n.getTimestampNotificacionVO().getDayOfMonth()) ); bw.write("|");
        bw.write(String.valueOf(n.getTimestampNotificacionVO().getHourOfDay()) ); bw.write("|");
        bw.write(String.valueOf(n.getTimestampNotificacionVO().getMinute()) ); bw.write("|");
        bw.write(String.valueOf(n.getTimestampNotificacionVO().getSecond()) ); bw.write("|");
        // For example, a notification with no battery level writes "Sin bateria" here, and
        // parseNotification turns that word back into null.
        bw.write(n.getNivelBateria() == null ? "Sin bateria" : n.getNivelBateria().toString()); bw.write("|");
        bw.write(n.getCodigoProducto() == null ? "Sin codigoProducto" : n.getCodigoProducto()); bw.write("|");
        bw.write(n.getVersionFirmware() == null ? "Sin versión" : n.getVersionFirmware()); bw.write("|");
        bw.write(n.getIndice() == null ? "Sin indice" : n.getIndice().toString()); bw.write("|");
        bw.write(n.getIndiceLog() == null ? "Sin indiceLog" : n.getIndiceLog().toString());
        bw.write("\n");
    }

    /**
     * Returns null when the line has fewer than 14 tokens. A numeric field that does not parse
     * throws NumberFormatException back to loadAll.
     */
    private Notificacion parseNotification (String notificacion) {
        StringTokenizer tokenizer = new StringTokenizer(notificacion, "|");
        // A line with more than 14 tokens is accepted, and tokens past index 13 are ignored.
        if (tokenizer.countTokens() < 14) {
            // Entonces el parametro no es valido!!
            Log.e("GestorFicheros", "Datos insuficientes al convertir cadena a Notificación.");
            return null;
        } else {
            String[] tcnt = new String[tokenizer.countTokens()];
            {int i = 0;
                while (tokenizer.hasMoreElements()) {
                    tcnt[i] = tokenizer.nextToken();
                    i++;
                }
            }
            Notificacion n = new Notificacion();
            // NumberFormatException is not caught here, so one malformed number makes loadAll
            // delete the file.
            n.setIdOrdenTrabajo(Long.valueOf(tcnt[0]));
            n.setIdCandado(Long.valueOf(tcnt[1]));
            n.setEvento(tcnt[2]);
            TimestampNotificacionVO tstampVO = new TimestampNotificacionVO();
            tstampVO.setYear(Integer.valueOf(tcnt[3]));
            tstampVO.setMonth(Integer.valueOf(tcnt[4]));
            tstampVO.setDayOfMonth(Integer.valueOf(tcnt[5]));
            tstampVO.setHourOfDay(Integer.valueOf(tcnt[6]));
            tstampVO.setMinute(Integer.valueOf(tcnt[7]));
            tstampVO.setSecond(Integer.valueOf(tcnt[8]));
            n.setTimestampNotificacionVO(tstampVO);
            n.setNivelBateria(tcnt[9].equals("Sin bateria") ? null : Integer.valueOf(tcnt[9]));
            n.setCodigoProducto(tcnt[10].equals("Sin codigoProducto") ? null : tcnt[10]);
            n.setVersionFirmware(tcnt[11].equals("Sin versión") ? null : tcnt[11]);
            n.setIndice(tcnt[12].equals("Sin indice") ? null : Integer.valueOf(tcnt[12]));
            n.setIndiceLog(tcnt[13].equals("Sin indiceLog") ? null : Integer.valueOf(tcnt[13]));
            return n;
        }
    }
}
