/*
 * Rebuilds work orders from ordenestrabajo.dat, inside the folder given to the constructor, with
 * one order per line of pipe-separated tokens. loadAll reads each line through parseWorkOrder,
 * which fills an OrdenTrabajo header, a list of base stations each holding its locks, and a list
 * of schedules, then wraps them in one OrdenTrabajoApp. The file is only read and deleted here;
 * exists lets callers check for it before loading. Dates are parsed with the shared dd/MM/yyyy
 * HH:mm:ss format field. A bad date drops just its own line, while a bad number or a line that is
 * too short deletes the whole file.
 */
package app.storage;

import android.util.Log;

import app.model.LockType;
import app.model.MaintenanceType;
import app.model.OpenStatus;
import app.model.Quality;
import app.model.RequestStatus;

import com.caldarex.candadoble.objects.Candado;
import com.caldarex.candadoble.objects.EstacionBaseCandados;
import com.caldarex.candadoble.objects.FranjaHorariaOrden;
import com.caldarex.candadoble.objects.OrdenTrabajo;
import com.caldarex.candadoble.objects.OrdenTrabajoApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

public class WorkOrderFileStore {

    private File file;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    public WorkOrderFileStore(String pathname) {
        // The file goes inside the pathname folder.
        file = new File(pathname, "ordenestrabajo.dat");
    }

    /**
     * Reports whether the file is present at the time of the call; loadAll also returns an empty
     * list when it is not.
     */
    public boolean exists() {
        return file.exists();
    }

    /**
     * Returns the orders from every line that parses, in file order. parseWorkOrder returns null
     * for lines with fewer than 16 tokens or an unparsable date, and those lines are skipped.
     */
    public List<OrdenTrabajoApp> loadAll () {
        List<OrdenTrabajoApp> ordenes = new ArrayList<OrdenTrabajoApp>();
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String linea = null;
                do {
                    linea = br.readLine();
                    if (linea != null) {
                        OrdenTrabajoApp oapp = parseWorkOrder(linea);
                        if (oapp != null) {
                            ordenes.add(oapp);
                        }
                    }
                } while (linea != null);
            } catch (Exception e) {
                // Any other exception deletes the file. Examples are a NumberFormatException, or
                // an ArrayIndexOutOfBoundsException from a line whose counts ask for more tokens
                // than it has. Orders read before that line are still returned.
                delete();
                Log.e("GestorFicherosTrabajo", "Excepción al leer del fichero: " + e.toString());
            }
        }
        return ordenes;
    }

    public void delete() {
        if (file.exists()) {
            // The boolean result of File.delete is ignored.
            file.delete();
        }
    }

    /**
     * Tokens 0 to 14 are the order header and token 15 is the station count. Each station then has
     * its id, name and lock count, followed by 17 tokens per lock. After the stations comes a
     * schedule count, followed by 6 tokens per schedule. The length check covers only the header
     * and the station count; the counts decide how many more tokens are read.
     */
    private OrdenTrabajoApp parseWorkOrder(String ordenTrabajo) {
        StringTokenizer tokenizer = new StringTokenizer(ordenTrabajo, "|");
        // With zero stations and zero schedules a complete line has 17 tokens: the header, station
        // count 0 and schedule count 0. A 16-token line passes this check, then throws when the
        // schedule count is read and ends in loadAll's catch.
        if (tokenizer.countTokens() < 16) {
            // Entonces el parametro no es valido!!
            Log.e("GestorFicherosTrabajo", "Datos insuficientes al convertir cadena a orden.");
            return null;
        } else {

            // Generamos un array desde el stringtokenizer
            String[] tcnt = new String[tokenizer.countTokens()];
            // StringTokenizer skips empty tokens, so an empty field in the line shifts every later
            // index.
            int i = 0;
            while (tokenizer.hasMoreElements()) {
                tcnt[i] = tokenizer.nextToken();
                i++;
            }

            // Generamos la orden
            OrdenTrabajoApp ordenTrabajoApp = new OrdenTrabajoApp();
            OrdenTrabajo orden = new OrdenTrabajo();
            orden.setId(Long.valueOf(tcnt[0]));
            orden.setNumOrden(Long.valueOf(tcnt[1]));
            // Tokens 2 and 8 hold enum ordinals. Tokens 5, 6 and 7 hold the validity start date,
            // the modification date and the validity end date.
            orden.setTipoActividad(MaintenanceType.fromOrdinal(Integer.valueOf(tcnt[2])));
            orden.setPrioridad(Integer.valueOf(tcnt[3]));
            orden.setDescripcion(tcnt[4]);
            Calendar cal;
            // A ParseException on any date makes the whole order null, which loadAll skips without
            // deleting the file.
            try {
                cal = Calendar.getInstance();
                cal.setTime(dateFormat.parse(tcnt[5]));
                orden.setInicioValidez(cal);
            } catch (ParseException pe) {
                Log.e("GestorFicherosTrabajo", "La fecha de inicio de validez no es correcta.");
                return null;
            }
            try {
                cal = Calendar.getInstance();
                cal.setTime(dateFormat.parse(tcnt[6]));
                orden.setFechaModificacion(cal);
            } catch (ParseException pe) {
                Log.e("GestorFicherosTrabajo", "La fecha de inicio de validez no es correcta.");
                return null;
            }
            try {
                cal = Calendar.getInstance();
                cal.setTime(dateFormat.parse(tcnt[7]));
                orden.setFinValidez(cal);
            } catch (ParseException pe) {
                Log.e("GestorFicherosTrabajo", "La fecha de fin de validez no es correcta.");
                return null;
            }
            orden.setEstado(RequestStatus.fromOrdinal(Integer.valueOf(tcnt[8])));
            orden.setIdEstacionBase(Long.valueOf(tcnt[9]));
            orden.setNombreEstacionBase(tcnt[10]);
            orden.setIdTecnico(Long.valueOf(tcnt[11]));
            orden.setNombreTecnico(tcnt[12]);
            orden.setIdComunidad(Long.valueOf(tcnt[13]));
            orden.setNombreComunidad(tcnt[14]);

            // posicion points at the last token already read; the station loop and the schedule
            // count advance it before reading.
            int posicion = 15;

            // Generamos los candados
            int ocandados = Integer.valueOf(tcnt[posicion]);
            ArrayList<EstacionBaseCandados> estacionesordencandados = new ArrayList<EstacionBaseCandados>();
            // For example, one station with one lock and no schedules uses: token 15 for station
            // count 1; 16 to 18 for station id, name and lock count 1; 19 to 35 for the lock's 17
            // tokens; and 36 for schedule count 0. That is 37 tokens in all.
            for (int j=0; j<ocandados; j++) {
                posicion++;
                {
                    EstacionBaseCandados ebc = new EstacionBaseCandados();
                    ebc.setIdEstacionBase(Long.valueOf(tcnt[posicion])); posicion++;
                    ebc.setNombreEstacionBase(tcnt[posicion]); posicion++;
                    // The count is read without advancing posicion, so each lock field below uses
                    // ++posicion to step past it first.
                    int cantidad = Integer.valueOf(tcnt[posicion]);
                    ArrayList<Candado> candados = new ArrayList<Candado>();
                    for (int k=0; k<cantidad; k++) {
                        Candado c = new Candado();
                        // Lock token order: id, name, MAC, type ordinal, open-status ordinal,
                        // battery level, battery state, station id, state date, last log date,
                        // last sabotage date, product code, firmware version, access index,
                        // sabotage index, access log index, sabotage log index.
                        c.setId(Long.valueOf(tcnt[++posicion]));
                        c.setNombre(tcnt[++posicion]);
                        c.setMac(tcnt[++posicion]);
                        c.setTipoEquipo(LockType.fromOrdinal(Integer.valueOf(tcnt[++posicion])));
                        c.setEstadoCerradura(OpenStatus.fromOrdinal(Integer.valueOf(tcnt[++posicion])));
                        c.setNivelBateria(tcnt[++posicion].equals("Sin nivel") ? null : Integer.valueOf(tcnt[posicion]));
                        // Battery state is an index into Quality.values(). A number outside that
                        // range throws ArrayIndexOutOfBoundsException, and loadAll then deletes
                        // the file.
                        c.setEstadoBateria(tcnt[++posicion].equals("Sin estado") ? null : Quality.values()[Integer.valueOf(tcnt[posicion])]);
                        c.setIdEstacionBase(tcnt[++posicion] != "" ? Long.valueOf(tcnt[posicion]) : 0);
                        try {
                            posicion++;
                            // Each of the three lock dates accepts its "Sin ..." word for null.
                            // Only the parsed Date is stored, not the Calendar.
                            if (tcnt[posicion].equals("Sin fechaEstado")) {
                                c.setFechaEstado(null);
                            } else {
                                cal = Calendar.getInstance();
                                cal.setTime(dateFormat.parse(tcnt[posicion]));
                                c.setFechaEstado(cal.getTime());
                            }
                        } catch (ParseException pe) {
                            Log.e("GestorFicherosTrabajo", "La fecha de estado de validez no es correcta.");
                            return null;
                        }
                        try {
                            posicion++;
                            if (tcnt[posicion].equals("Sin fechaUltimoLog")) {
                                c.setFechaUltimoLog(null);
                            } else {
                                cal = Calendar.getInstance();
                                cal.setTime(dateFormat.parse(tcnt[posicion]));
                                c.setFechaUltimoLog(cal.getTime());
                            }
                        } catch (ParseException pe) {
                            Log.e("GestorFicherosTrabajo", "La fecha de UltimoLog no es correcta.");
                            return null;
                        }
                        try {
                            posicion++;
                            if (tcnt[posicion].equals("Sin fechaUltimoSabotaje")) {
                                c.setFechaUltimoSabotaje(null);
                            } else {
                                cal = Calendar.getInstance();
                                cal.setTime(dateFormat.parse(tcnt[posicion]));
                                c.setFechaUltimoSabotaje(cal.getTime());
                            }
                        } catch (ParseException pe) {
                            Log.e("GestorFicherosTrabajo", "La fecha de UltimoLogSabotaje no es correcta.");
                            return null;
                        }
                        posicion++;
                        c.setCodProducto(tcnt[posicion].equals("Sin codigoProducto") ? null : tcnt[posicion]);
                        posicion++;
                        c.setVersionFW(tcnt[posicion].equals("Sin versionFirmware") ? null : tcnt[posicion]);
                        c.setIndiceAcceso(tcnt[++posicion].equals("Sin indiceAcceso") ? null : Integer.valueOf(tcnt[posicion]));
                        c.setIndiceSabotaje(tcnt[++posicion].equals("Sin indiceSabotaje") ? null : Integer.valueOf(tcnt[posicion]));
                        c.setIndiceLogAcceso(tcnt[++posicion].equals("Sin indiceLogAcceso") ? null : Integer.valueOf(tcnt[posicion]));
                        c.setIndiceLogSabotaje(tcnt[++posicion].equals("Sin indiceLogSabotaje") ? null : Integer.valueOf(tcnt[posicion]));
                        candados.add(c);
                    }
                    ebc.setCandados(candados);
                    estacionesordencandados.add(ebc);
                }
            }

            // Generamos los horarios
            int ohorarios = Integer.valueOf(tcnt[++posicion]);
            ArrayList<FranjaHorariaOrden> horarios = new ArrayList<FranjaHorariaOrden>();
            // Each schedule takes six tokens: id, weekday, start minute, start hour text, end hour
            // text and order id.
            for (int k=0; k<ohorarios; k++) {
                {
                    FranjaHorariaOrden fho = new FranjaHorariaOrden();
                    fho.setId(Long.valueOf(tcnt[++posicion]));
                    fho.setDiaSemana(Integer.valueOf(tcnt[++posicion]));
                    fho.setMinutoInicio(Integer.valueOf(tcnt[++posicion]));
                    fho.setHoraInicio(tcnt[++posicion]);
                    fho.setHoraFin(tcnt[++posicion]);
                    fho.setIdOrdenTrabajo(Long.valueOf(tcnt[++posicion]));
                    horarios.add(fho);
                }
            }

            // Establecemos los parametros en la orden de trabajo
            ordenTrabajoApp.setOrdenTrabajo(orden);
            ordenTrabajoApp.setCandados(estacionesordencandados);
            ordenTrabajoApp.setHorarios(horarios);
            return ordenTrabajoApp;
        }
    }

}
