/*
 * ServerStandIn: a stand-in for the company's REST server (base path /restws/webresources/), for
 * tests and local runs only. A small JDK HttpServer on 127.0.0.1 that reads technicians, stations,
 * locks, work orders with time slots, virtual keys and manuals from stubs/server/data.json (or the
 * file named by -Dstandin.data), answers the app's calls from that data, checks sessions, jwt and
 * requests the way the real server does, and keeps in memory what the app uploads.
 *
 * API:
 *   static ServerStandIn start(int port)   0 = any free port
 *   static int configuredPort()            -Dstandin.port, default 8089
 *   static JsonObject readData()           the parsed data file (e.g. claveApp per lock for the lock stand-in)
 *   int port(); void stop()
 *   String password(String user)           stored password (changed / regenerated ones too)
 *   List<JsonObject> notifications(), lockLogs(), registeredLocks()   what the app uploaded
 *   Map<Long,String> finishedOrders()      numOrden -> observaciones of POST sites/informetrabajo
 *   void setServerVersion(String v)        e.g. "V08.00.00" leads the app to the legacy login
 *   void setMinAppVersion(String v)        app versions below it get ERROR_ACTUALIZACION_OBLIGATORIA
 *
 * Endpoints: GET sesiones/versionservidor, GET sesiones/urlsmanuales, POST tecnicos/sesionappext,
 * POST tecnicos/sesionappextv2, PUT tecnicos, POST tecnicos/regenerarcontrasenya?email=,
 * GET tecnicos/ordenestecnico, GET sites/llavestecnico[?fecha=ddMMyyHHmmss],
 * POST sites/candados, POST sites/logscandado, POST tecnicos/registrarcandado, POST sites/informetrabajo.
 * Dates are sent as epoch milliseconds; enums by constant name.
 */
package server;

import app.model.LockType;
import app.model.LoginError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

public final class ServerStandIn {
    private static final String BASE = "/restws/webresources/";
    private static final long HOUR = 3_600_000L;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final JsonObject data;
    private final byte[] secret = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> sessions = new HashMap<>();       // idSesion -> tecnico
    private final Map<String, Long> sessionEnd = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Long> blockedUntil = new HashMap<>();
    private final List<JsonObject> notifications = new ArrayList<>(), lockLogs = new ArrayList<>(), registered = new ArrayList<>();
    private final Map<Long, String> finished = new LinkedHashMap<>();

    /** One reply: HTTP status, JSON body and an optional jwt header. */
    private record Reply(int code, JsonElement body, String jwt) {
        Reply(int code, JsonElement body) { this(code, body, null); }
    }

    private ServerStandIn(int port) throws Exception {
        data = readData();
        random.nextBytes(secret);
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("ordenes")) {     // relative hours -> absolute dates
            JsonObject o = e.getAsJsonObject();
            o.addProperty("inicioValidez", now + o.remove("inicioValidezHoras").getAsLong() * HOUR);
            o.addProperty("finValidez", now + o.remove("finValidezHoras").getAsLong() * HOUR);
            o.addProperty("fechaModificacion", now - o.remove("modificadaHaceHoras").getAsLong() * HOUR);
            o.addProperty("fechaAlta", now - 24 * 7 * HOUR);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ServerStandIn start(int port) {
        try {
            return new ServerStandIn(port);
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in: " + e, e);
        }
    }

    public static int configuredPort() { return Integer.getInteger("standin.port", 8089); }

    public static void main(String[] args) {
        System.out.println("server stand-in on 127.0.0.1:" + start(configuredPort()).port());
    }

    public static JsonObject readData() {
        try {       // relative to the project directory, where Maven runs the tests
            return JsonParser.parseString(Files.readString(Paths.get(System.getProperty("standin.data", "stubs/server/data.json")))).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in data: " + e, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public synchronized String password(String user) {
        JsonObject t = tecnico("usuario", user);
        return t == null ? null : t.get("clave").getAsString();
    }

    public synchronized List<JsonObject> notifications() { return new ArrayList<>(notifications); }

    public synchronized List<JsonObject> lockLogs() { return new ArrayList<>(lockLogs); }

    public synchronized List<JsonObject> registeredLocks() { return new ArrayList<>(registered); }

    public synchronized Map<Long, String> finishedOrders() { return new LinkedHashMap<>(finished); }

    public synchronized void setServerVersion(String v) { data.addProperty("versionServidor", v); }

    public synchronized void setMinAppVersion(String v) { data.addProperty("versionMinimaApp", v); }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        Reply r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            String route = method + " " + (path.startsWith(BASE) ? path.substring(BASE.length()) : path);
            r = switch (route) {
                case "GET sesiones/versionservidor" -> q.get("codigoproducto") == null || q.get("codigoproducto").isEmpty()
                        ? new Reply(400, result("ERROR", "Se esperaba el parámetro 'codigoproducto'.", null))
                        : new Reply(200, result("OK", data.get("versionServidor").getAsString(), null));
                case "GET sesiones/urlsmanuales" -> {
                    JsonObject o = result("OK", null, LoginError.NO_ERROR);
                    o.add("urlsDescargaManuales", data.getAsJsonArray("manuales").deepCopy());
                    yield new Reply(200, o);
                }
                case "POST tecnicos/sesionappext" -> login(body, false);
                case "POST tecnicos/sesionappextv2" -> login(body, true);
                case "PUT tecnicos" -> changePassword(body, bearer);
                case "POST tecnicos/regenerarcontrasenya" -> regenerate(q.get("email"));
                default -> authenticated(route, q, bearer, body);
            };
        } catch (RuntimeException e) {      // a body or parameter that does not parse
            r = new Reply(400, result("ERROR", "Petición no válida: " + e.getMessage(), LoginError.ERROR_INTERNO));
        }
        byte[] out = GSON.toJson(r.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (r.jwt() != null) ex.getResponseHeaders().set("jwt", r.jwt());
        ex.sendResponseHeaders(r.code(), out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        System.out.println("[server stand-in] " + method + " " + path + " -> " + r.code());
    }

    private Reply authenticated(String route, Map<String, String> q, String bearer, String body) {
        boolean known = route.matches("(GET|POST) (tecnicos/(ordenestecnico|registrarcandado)|sites/(llavestecnico|candados|logscandado|informetrabajo))");
        if (!known) return new Reply(404, result("ERROR", "Recurso no encontrado: " + route, null));
        JsonObject t = user(q.get("sesion"), bearer);
        if (t == null || t.get("cambioPwd").getAsBoolean())
            return new Reply(401, result("ERROR", "Sesión no válida o caducada.", null));
        return switch (route) {
            case "GET tecnicos/ordenestecnico" -> new Reply(200, orders(t));
            case "GET sites/llavestecnico" -> new Reply(200, technicianKeys(t, q.get("fecha")));
            case "POST sites/candados" -> new Reply(200, uploadNotifications(t, JsonParser.parseString(body).getAsJsonArray()));
            case "POST sites/logscandado" -> new Reply(200, uploadLockLogs(t, JsonParser.parseString(body).getAsJsonArray()));
            case "POST tecnicos/registrarcandado" -> new Reply(200, registerLock(t, JsonParser.parseString(body).getAsJsonObject()));
            default -> new Reply(200, finishOrder(t, q.get("orden"), q.get("idsite"), q.get("observaciones")));
        };
    }

    // ---------------------------------------------------------------- sessions

    private Reply login(String body, boolean v2) {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        String usuario = str(in, "usuario"), clave = str(in, "clave"), imei = str(in, "imei"), versionApp = str(in, "versionApp");
        JsonObject t = usuario == null ? null : tecnico("usuario", usuario);
        LoginError err = null;
        if (!in.has("tipoApp") || in.get("tipoApp").isJsonNull()) err = LoginError.ERROR_TIPO_APP;
        else if (in.get("tipoApp").getAsInt() < 1 || in.get("tipoApp").getAsInt() > 3) err = LoginError.ERROR_PARAM_TIPO_APP;
        else if (versionApp == null || versionApp.isEmpty()) err = LoginError.ERROR_VERSION_APP;
        else if (t == null) err = LoginError.ERROR_INCORRECT_USU_PASS;
        else if (blockedUntil.getOrDefault(usuario.toLowerCase(), 0L) > System.currentTimeMillis()) err = LoginError.ERROR_BLOQUEO_TEMPORAL;
        else if (!t.get("clave").getAsString().equals(clave)) {
            int n = failures.merge(usuario.toLowerCase(), 1, Integer::sum);
            if (n >= 5) { failures.remove(usuario.toLowerCase()); blockedUntil.put(usuario.toLowerCase(), System.currentTimeMillis() + 5 * 60_000L); }
            err = LoginError.ERROR_INCORRECT_USU_PASS;
        } else if (!t.get("activo").getAsBoolean()) err = LoginError.ERROR_NO_ACTIVO;
        else if (imei != null && !imei.isEmpty() && !str(t, "imei").isEmpty() && !imei.equals(str(t, "imei")))
            err = LoginError.ERROR_SOLICITAR_AUTORIZACION;
        if (err != null) return new Reply(200, result("ERROR", err.toString(), err));
        failures.remove(usuario.toLowerCase());
        String devImei = str(t, "imei").isEmpty() ? imei : str(t, "imei");
        String sid = t.get("usuario").getAsString().toUpperCase() + "-TR" + new SimpleDateFormat("ddMMyyHHmmss").format(new Date())
                + (!v2 && devImei != null && !devImei.isEmpty() ? "imei" + devImei : "");
        String jwt = null;
        LoginError code;
        if (olderThan(versionApp.substring(versionApp.indexOf('.') + 1), str(data, "versionMinimaApp"))) {
            code = LoginError.ERROR_ACTUALIZACION_OBLIGATORIA;      // session-shaped answer, but no usable session
        } else {
            code = t.get("cambioPwd").getAsBoolean() ? LoginError.CAMBIO_PWD : LoginError.NO_ERROR;
            sessions.put(sid, t);
            sessionEnd.put(sid, System.currentTimeMillis() + Long.parseLong(str(t, "validezLlaves")) * HOUR);
            jwt = jwt(t);
        }
        JsonObject o = result(code == LoginError.NO_ERROR ? "OK" : "ERROR", sid, code);
        if (v2) {
            o.addProperty("idSesion", sid);
            o.addProperty("imei", devImei);
            o.addProperty("cardCode", str(t, "cardCode"));
            o.addProperty("validezLlaves", str(t, "validezLlaves"));
        }
        return new Reply(200, o, jwt);
    }

    private Reply changePassword(String body, String bearer) {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        JsonObject t = user(str(in, "idSesion"), bearer);
        if (t == null) return new Reply(401, result("ERROR", "Sesión no válida o caducada.", LoginError.ERROR_NO_AUTORIZADO));
        if (!t.get("clave").getAsString().equals(str(in, "clave")))
            return new Reply(200, result("ERROR", LoginError.ERROR_INCORRECT_PASS.toString(), LoginError.ERROR_INCORRECT_PASS));
        String nueva = str(in, "nuevaClave");
        if (nueva == null || nueva.trim().isEmpty())
            return new Reply(200, result("ERROR", "La nueva contraseña no puede estar vacía.", LoginError.ERROR_INTERNO));
        t.addProperty("clave", nueva);
        t.addProperty("cambioPwd", false);
        return new Reply(200, result("OK", null, LoginError.NO_ERROR));
    }

    /** A new password is stored (as if mailed to the technician), who must change it at the next login. */
    private Reply regenerate(String email) {
        if (email == null || email.trim().isEmpty())
            return new Reply(200, result("ERROR", LoginError.ERROR_EMAIL_NECESARIO.toString(), LoginError.ERROR_EMAIL_NECESARIO));
        JsonObject t = tecnico("email", email.trim());
        if (t == null)
            return new Reply(200, result("ERROR", LoginError.ERROR_EMAIL_NO_REGISTRADO.toString(), LoginError.ERROR_EMAIL_NO_REGISTRADO));
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        t.addProperty("clave", pw.toString());
        t.addProperty("cambioPwd", true);
        return new Reply(200, result("OK", null, LoginError.NO_ERROR));
    }

    /** The technician of a session id or jwt in "sesion" and of a bearer jwt; both, when given, must agree. */
    private JsonObject user(String sesion, String bearer) {
        JsonObject bySession = null, byJwt = null;
        if (sesion != null && !sesion.isEmpty()) {
            bySession = sessionEnd.getOrDefault(sesion, 0L) > System.currentTimeMillis() ? sessions.get(sesion) : verify(sesion);
            if (bySession == null) return null;
        }
        if (!bearer.isEmpty() && (byJwt = verify(bearer)) == null) return null;     // a bearer that is sent must be valid
        if (bySession != null && byJwt != null && bySession != byJwt) return null;
        JsonObject t = bySession != null ? bySession : byJwt;
        return t != null && t.get("activo").getAsBoolean() ? t : null;
    }

    private String jwt(JsonObject t) {
        long iat = System.currentTimeMillis() / 1000;
        JsonObject p = new JsonObject();
        p.addProperty("iat", iat);
        p.addProperty("exp", iat + Long.parseLong(str(t, "validezLlaves")) * 3600);
        p.addProperty("imei", str(t, "imei"));
        p.addProperty("iss", "restws");
        p.addProperty("name", str(t, "nombre"));
        p.addProperty("org", str(data, "organizacion"));
        p.addProperty("sub", str(t, "usuario"));
        String signed = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + b64(GSON.toJson(p).getBytes(StandardCharsets.UTF_8));
        return signed + "." + b64(hmac(signed));
    }

    /** The technician of a jwt signed here and not expired, else null. */
    private JsonObject verify(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(b64(hmac(parts[0] + "." + parts[1])).getBytes(), parts[2].getBytes())) return null;
        JsonObject p = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return p.get("exp").getAsLong() * 1000 < System.currentTimeMillis() ? null : tecnico("usuario", p.get("sub").getAsString());
    }

    private byte[] hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- orders and keys

    private JsonArray orders(JsonObject t) {
        JsonArray list = new JsonArray();
        for (JsonObject o : ordersOf(t)) {
            if ("ELIMINADA".equals(str(o, "estado"))) continue;
            JsonObject vo = o.deepCopy(), app = new JsonObject();
            vo.remove("estaciones");
            vo.remove("horarios");
            JsonArray stations = new JsonArray(), ids = new JsonArray(), macs = new JsonArray();
            for (JsonElement s : o.getAsJsonArray("estaciones")) {
                JsonObject st = station(s.getAsLong()).deepCopy();
                JsonArray locks = new JsonArray();
                for (JsonElement l : data.getAsJsonArray("candados"))
                    if (l.getAsJsonObject().get("idEstacionBase").getAsLong() == s.getAsLong()) {
                        locks.add(l.deepCopy());
                        ids.add(l.getAsJsonObject().get("id"));
                        macs.add(l.getAsJsonObject().get("mac"));
                    }
                st.add("candados", locks);
                stations.add(st);
            }
            JsonObject first = stations.get(0).getAsJsonObject();
            vo.add("idEstacionBase", first.get("idEstacionBase"));
            vo.add("nombreEstacionBase", first.get("nombreEstacionBase"));
            vo.add("nombreTecnico", t.get("nombre"));
            vo.add("idsCandados", ids);
            vo.add("macsCandados", macs);
            JsonArray slots = new JsonArray();
            for (JsonElement h : o.getAsJsonArray("horarios")) {
                JsonObject slot = h.getAsJsonObject().deepCopy();
                slot.add("idOrdenTrabajo", o.get("id"));
                slots.add(slot);
            }
            app.add("ordenTrabajoVO", vo);
            app.add("candados", stations);
            app.add("horarios", slots);
            list.add(app);
        }
        return list;
    }

    /** Keys of the orders with access granted and still valid; with fecha (GMT) only orders changed after it. */
    private JsonArray technicianKeys(JsonObject t, String fecha) {
        long since = Long.MIN_VALUE;
        if (fecha != null && !fecha.isEmpty()) {
            SimpleDateFormat f = new SimpleDateFormat("ddMMyyHHmmss");
            f.setLenient(false);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            try { since = f.parse(fecha).getTime() / 1000; } catch (ParseException e) { throw new IllegalArgumentException("fecha " + fecha); }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : ordersOf(t)) {
            if (!"ACCESO_CONCEDIDO".equals(str(o, "estado")) || o.get("finValidez").getAsLong() < System.currentTimeMillis()
                    || o.get("fechaModificacion").getAsLong() / 1000 <= since) continue;
            for (JsonElement s : o.getAsJsonArray("estaciones")) {
                JsonObject site = new JsonObject();
                site.add("idSite", s);
                site.add("numOrden", o.get("numOrden"));
                site.add("llaves", keys(o, s.getAsLong()));
                list.add(site);
            }
        }
        return list;
    }

    /** LlaveVirtualSimpleVO list of one order at one station. */
    private JsonArray keys(JsonObject o, long idSite) {
        JsonArray list = new JsonArray();
        JsonObject st = station(idSite);
        for (JsonElement e : data.getAsJsonArray("llaves")) {
            JsonObject k = e.getAsJsonObject(), lock = lock(k.get("idCandado").getAsLong());
            if (k.get("numOrden").getAsLong() != o.get("numOrden").getAsLong() || lock.get("idEstacionBase").getAsLong() != idSite) continue;
            JsonObject vo = new JsonObject();
            vo.add("id", k.get("id"));
            vo.add("codigoSite", st.get("codigoSite"));
            vo.add("claveApp", k.get("claveApp"));
            vo.add("macBLECandado", lock.get("mac"));
            vo.add("llave", k.get("llave"));
            vo.add("nivelBateria", lock.get("nivelBateria"));
            vo.add("estadoBateria", lock.get("estadoBateria"));
            list.add(vo);
        }
        return list;
    }

    // ---------------------------------------------------------------- uploads

    private JsonObject uploadNotifications(JsonObject t, JsonArray list) {
        for (int i = 0; i < list.size(); i++) {
            JsonObject n = list.get(i).getAsJsonObject(), ts = n.getAsJsonObject("timestampNotificacionVO");
            String bad = lockAndEvent(n);
            if (bad == null && ts == null) bad = "sin timestampNotificacionVO";
            if (bad == null) {
                GregorianCalendar c = new GregorianCalendar(ts.get("year").getAsInt(), ts.get("month").getAsInt(), ts.get("dayOfMonth").getAsInt(),
                        ts.get("hourOfDay").getAsInt(), ts.get("minute").getAsInt(), ts.get("second").getAsInt());
                c.setLenient(false);
                try { c.getTime(); } catch (IllegalArgumentException e) { bad = "fecha no válida"; }
            }
            if (bad == null && n.has("idOrdenTrabajo") && !n.get("idOrdenTrabajo").isJsonNull() && order(t, n.get("idOrdenTrabajo").getAsLong()) == null)
                bad = "orden " + n.get("idOrdenTrabajo") + " desconocida";
            if (bad != null) return result("ERROR", "Notificación " + i + ": " + bad, null);
        }
        store(t, list, notifications);
        return result("OK", null, null);
    }

    private JsonObject uploadLockLogs(JsonObject t, JsonArray list) {
        SimpleDateFormat f = new SimpleDateFormat("ddMMyyHHmmss");
        f.setLenient(false);
        for (int i = 0; i < list.size(); i++) {
            JsonObject l = list.get(i).getAsJsonObject();
            String bad = lockAndEvent(l), ts = str(l, "timestamp");
            if (bad == null) {
                try { if (ts == null || ts.length() != 12) throw new ParseException(ts, 0); f.parse(ts); } catch (ParseException e) { bad = "timestamp no válido: " + ts; }
            }
            if (bad != null) return result("ERROR", "Log " + i + ": " + bad, null);
        }
        store(t, list, lockLogs);
        return result("OK", null, null);
    }

    private String lockAndEvent(JsonObject o) {
        if (!o.has("idCandado") || o.get("idCandado").isJsonNull() || lock(o.get("idCandado").getAsLong()) == null)
            return "candado desconocido " + o.get("idCandado");
        return str(o, "evento") == null || str(o, "evento").isEmpty() ? "sin evento" : null;
    }

    private void store(JsonObject t, JsonArray list, List<JsonObject> into) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.add("usuario", t.get("usuario"));
            into.add(o);
            if (o.has("nivelBateria") && !o.get("nivelBateria").isJsonNull())
                lock(o.get("idCandado").getAsLong()).add("nivelBateria", o.get("nivelBateria"));
        }
    }

    private JsonObject registerLock(JsonObject t, JsonObject in) {
        String mac = str(in, "mac") == null ? "" : str(in, "mac").toUpperCase(), nombre = str(in, "nombre") == null ? "" : str(in, "nombre").trim();
        String tipo = str(in, "tipoEquipo");
        if (!mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}") || mac.equals("FF:FF:FF:FF:FF:FF") || mac.equals("00:00:00:00:00:00"))
            return result("ERROR", "MAC no válida: " + mac, null);
        if (nombre.isEmpty() || nombre.length() > 50) return result("ERROR", "El nombre debe tener entre 1 y 50 caracteres.", null);
        if (tipo == null || Arrays.stream(LockType.values()).noneMatch(v -> v.name().equals(tipo)) || tipo.equals("TODOS") || tipo.equals("NINGUNO"))
            return result("ERROR", "Tipo de equipo no válido: " + tipo, null);
        List<JsonElement> all = new ArrayList<>(data.getAsJsonArray("candados").asList());
        all.addAll(registered);
        for (JsonElement e : all)
            if (mac.equalsIgnoreCase(str(e.getAsJsonObject(), "mac"))) return result("ERROR", "La MAC " + mac + " ya está registrada.", null);
        JsonObject lock = in.deepCopy();
        lock.addProperty("id", 2000 + registered.size() + 1);
        lock.addProperty("mac", mac);
        lock.addProperty("nombre", nombre);
        lock.add("registradoPor", t.get("usuario"));
        registered.add(lock);
        return result("OK", null, null);
    }

    private JsonObject finishOrder(JsonObject t, String orden, String idSite, String observaciones) {
        JsonObject o = order(t, Long.parseLong(orden));
        if (o == null) return result("ERROR", "La orden " + orden + " no existe.", null);
        if (!hasStation(o, Long.parseLong(idSite)))
            return result("ERROR", "El emplazamiento " + idSite + " no pertenece a la orden.", null);
        if ("FINALIZADA".equals(str(o, "estado"))) return result("ERROR", "La orden ya está finalizada.", null);
        long now = System.currentTimeMillis();
        o.addProperty("estado", "FINALIZADA");
        o.addProperty("fechaFinTrabajo", now);
        o.addProperty("fechaModificacion", now);
        o.addProperty("observTecnico", observaciones);
        finished.put(o.get("numOrden").getAsLong(), observaciones);
        return result("OK", null, null);
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> ordersOf(JsonObject t) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("ordenes"))
            if (e.getAsJsonObject().get("idTecnico").getAsLong() == t.get("id").getAsLong()) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject order(JsonObject t, long numOrden) {
        for (JsonObject o : ordersOf(t)) if (o.get("numOrden").getAsLong() == numOrden) return o;
        return null;
    }

    private static boolean hasStation(JsonObject o, long idSite) {
        for (JsonElement s : o.getAsJsonArray("estaciones")) if (s.getAsLong() == idSite) return true;
        return false;
    }

    private JsonObject find(String array, String key, long id) {
        for (JsonElement e : data.getAsJsonArray(array)) if (e.getAsJsonObject().get(key).getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    private JsonObject station(long id) { return find("estaciones", "idEstacionBase", id); }

    private JsonObject lock(long id) { return find("candados", "id", id); }

    private JsonObject tecnico(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("tecnicos"))
            if (value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject result(String resultado, String detalle, LoginError code) {
        JsonObject o = new JsonObject();
        o.addProperty("resultado", resultado);
        if (detalle != null) o.addProperty("detalleError", detalle);
        if (code != null) o.addProperty("codigoError", code.name());
        return o;
    }

    /** True when dotted numeric version v is below min; a version that is not numeric is not compared. */
    private static boolean olderThan(String v, String min) {
        if (min == null || min.isEmpty() || !v.matches("\\d+(\\.\\d+)*")) return false;
        String[] a = v.split("\\."), b = min.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }
}
