/*
 * LockStandIn: a stand-in for one Bluetooth LE lock (padlock, cylinder, key deposit, electric lock,
 * card reader, as the product code of its advertised name tells, e.g. "ICAT5B0-0001"), for tests
 * and the launcher under Robolectric only. It is not the lock's firmware: it plays the device side
 * through Robolectric's Bluetooth shadows.
 *
 * - Advertising: while awake, every 500 ms of the main looper it hands its ScanResult (its name
 *   and MAC) to every scan running on the phone's BluetoothLeScanner. (Robolectric's own
 *   addScanResult does not reach a scan started with an empty filter list, as the app's is.)
 *   Padlock-like locks (every type but electric locks, ICAT5B6, and Wiegand readers, ICAT5C3) go to
 *   sleep once the app disconnects after an open or close command: no advertising and no new
 *   connection until wake(), the technician touching the lock or closing its shackle.
 * - Connection: when the app calls connectGatt on its device it accepts (onConnectionStateChange
 *   CONNECTED, posted to the main looper) and offers for discovery the service BleUuids.SERVICE_UUID
 *   with RESPONSE (read), COMMAND and COMMAND_ALT (write), LOGS and SABOTAGE_LOGS (read).
 * - Reads and writes: one handler per characteristic, which a test or a later issue may replace
 *   with onRead/onWrite. A read handler is asked once per read, when the app reads (the value stays
 *   the same until that read has been delivered, one connection interval, INTERVAL_MS of the main
 *   looper, later); a write handler gets the bytes the app wrote.
 *   Defaults: RESPONSE answers the current reply, at first the key reply: battery (2 bytes, mV, big
 *   endian), firmware (3 ASCII characters), status byte (left out by padlocks older than firmware
 *   5), session key (16 bytes, new per connection, encrypted with the lock's claveApp; sent as is
 *   when the lock has none); LOGS and SABOTAGE_LOGS give one pending entry per read, encrypted with
 *   the session key, and an empty value when there are no more. A write to either command
 *   characteristic is kept in commands() and played through the app's own frames (frames.Frame,
 *   crypto.AesCipher): decrypted with the session key, then
 *     open (1): a llave not among the lock's llaves is refused with OP_KEY_DECODING_ERROR and a
 *       sabotage entry (EVT_ATHFAIL_DECODE); else the lock opens, writes an access entry
 *       (EVT_ATHOPEN) and answers OP_KEY_OK, then, once its motor has run (MOTOR_MS of the main
 *       looper), the "opened" confirmation OP_OPEN (not for padlocks older than firmware 5, which
 *       the app takes as open at once);
 *     close (21, 2) and manual close (3): the lock closes, writes an access entry (EVT_ATHCLOSE) and
 *       answers OP_OK; any other command byte is answered OP_BAD_CMD_COD, bytes that do not decrypt
 *       OP_BAD_CMD_LEN.
 *   Replies (frames.Frame.reply: command, result, access index, log index, status byte) go out
 *   encrypted with the session key. Entries: app.protocol.NotificationParser.build, dated and
 *   identified (IMEI or card) as the command was.
 * - Keys: install looks the MAC up in the server stand-in's data (stubs/server/data.json): the lock
 *   knows its claveApp, the llaves of its virtual keys and its firmware (versionFW). A padlock is a
 *   name with prefix ICAT5B0 or none of the other product codes (as IdentificacionActivity maps them).
 * - State: open or closed, battery, firmware, status byte, pending access and sabotage log entries.
 *
 * API (main thread):
 *   static void phoneBluetooth(boolean on)   the phone's side: BLE present, Bluetooth on or off
 *   static LockStandIn install(String name, String mac)   a lock in range, awake and advertising
 *   void sleep(), wake()                      asleep (or out of range): no advertising, no new connection
 *   void onRead(String uuid, ReadHandler), onWrite(String uuid, WriteHandler)   (uuids of BleUuids)
 *   void setReply(byte[]), byte[] keyReply(), byte[] sessionKey()
 *   isOpen()/setOpen, batteryMv/firmware/status/claveApp/llaves (fields), accessLogs(), sabotageLogs()
 *   (plain entries, encrypted when read), commands()
 *   boolean isConnected(); int connections()
 */
package lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.lock.status.LockEvent;
import app.lock.status.OperationResult;
import app.protocol.NotificationParser;
import ble.BleUuids;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import crypto.AesCipher;
import frames.Frame;
import server.ServerStandIn;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class LockStandIn {

    /** How long the motor of an opening lock runs before the lock can confirm it (main looper time). */
    public static final long MOTOR_MS = 1500;
    /** The BLE connection interval: a read is answered this long after the app asked (main looper time). */
    public static final long INTERVAL_MS = 30;

    /** The value the next read returns. */
    public interface ReadHandler {
        byte[] onRead(LockStandIn lock);
    }

    /** What the lock does with the bytes the app wrote. */
    public interface WriteHandler {
        void onWrite(LockStandIn lock, byte[] value);
    }

    public final String name;
    public final String mac;
    /** Battery in millivolts, firmware as 3 ASCII characters, the status byte of the key reply. */
    public int batteryMv = 2900;
    public String firmware = "A05";
    public int status = 0;
    /** The lock's claveApp (32 hex digits; null: the session key goes out as is) and the llaves it opens to. */
    public String claveApp;
    public final List<String> llaves = new ArrayList<>();

    private boolean open = false;
    private byte[] reply;
    private int accesses = 0, accessCount = 0, sabotageCount = 0;
    private final LinkedList<byte[]> accessLogs = new LinkedList<>();
    private final LinkedList<byte[]> sabotageLogs = new LinkedList<>();
    private final List<byte[]> commands = new ArrayList<>();
    private final Map<UUID, ReadHandler> reads = new HashMap<>();
    private final Map<UUID, WriteHandler> writes = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final BluetoothDevice device;
    private byte[] sessionKey = new byte[16];
    private boolean awake = true;
    /** An open or close command came in this connection: a padlock-like lock sleeps when it ends. */
    private boolean operated = false;
    private boolean connected = false;
    private int connections = 0;

    /** Bluetooth LE present on the phone, and Bluetooth on or off (Robolectric starts with it off). */
    public static void phoneBluetooth(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(on);
    }

    /** A lock in range with this advertised name and MAC (upper case, as Android gives it). */
    public static LockStandIn install(String name, String mac) {
        // The app binds its own BluetoothLeService; Robolectric creates the real service only so.
        System.setProperty("robolectric.bindRealServices", "true");
        return new LockStandIn(name, mac);
    }

    private LockStandIn(String name, String mac) {
        this.name = name;
        this.mac = mac;
        device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        JsonObject data = ServerStandIn.readData();
        for (JsonElement c : data.getAsJsonArray("candados")) {
            if (!mac.equalsIgnoreCase(c.getAsJsonObject().get("mac").getAsString())) continue;
            firmware = c.getAsJsonObject().get("versionFW").getAsString();
            for (JsonElement k : data.getAsJsonArray("llaves")) {
                JsonObject key = k.getAsJsonObject();
                if (key.get("idCandado").getAsLong() != c.getAsJsonObject().get("id").getAsLong()) continue;
                claveApp = key.get("claveApp").getAsString();
                llaves.add(key.get("llave").getAsString().toUpperCase());
            }
        }
        // The last reply stays until the next command (or the "opened" confirmation).
        reads.put(uuid(BleUuids.RESPONSE_CHARACTERISTIC), lock -> reply);
        reads.put(uuid(BleUuids.LOGS_CHARACTERISTIC), lock -> next(lock.accessLogs));
        reads.put(uuid(BleUuids.SABOTAGE_LOGS_CHARACTERISTIC), lock -> next(lock.sabotageLogs));
        writes.put(uuid(BleUuids.COMMAND_CHARACTERISTIC), LockStandIn::command);
        writes.put(uuid(BleUuids.COMMAND_CHARACTERISTIC_ALT), LockStandIn::command);
        main.post(this::advertise);
    }

    public void sleep() {
        awake = false;
    }

    public void wake() {
        if (!awake) main.post(this::advertise);
        awake = true;
    }

    public void onRead(String uuid, ReadHandler handler) {
        reads.put(uuid(uuid), handler);
    }

    public void onWrite(String uuid, WriteHandler handler) {
        writes.put(uuid(uuid), handler);
    }

    /** What the next reads of RESPONSE return (a command reply). */
    public void setReply(byte[] reply) {
        this.reply = reply;
    }

    /** Battery, firmware, status byte and this connection's session key, encrypted with the claveApp. */
    public byte[] keyReply() {
        byte[] fw = firmware.getBytes(StandardCharsets.US_ASCII);
        int header = oldPadlock() ? 5 : 6;
        byte[] r = new byte[header + sessionKey.length];
        r[0] = (byte) (batteryMv >> 8);
        r[1] = (byte) batteryMv;
        System.arraycopy(fw, 0, r, 2, 3);
        if (header == 6) r[5] = (byte) status;
        byte[] key = claveApp == null ? sessionKey : aes(true, sessionKey, Frame.fromHex(claveApp));
        System.arraycopy(key, 0, r, header, key.length);
        return r;
    }

    public byte[] sessionKey() {
        return sessionKey;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /** Entries not yet read by the app; add to give the lock logs to serve. */
    public List<byte[]> accessLogs() {
        return accessLogs;
    }

    public List<byte[]> sabotageLogs() {
        return sabotageLogs;
    }

    /** Every frame the app wrote, in order. */
    public List<byte[]> commands() {
        return commands;
    }

    public boolean isConnected() {
        return connected;
    }

    public int connections() {
        return connections;
    }

    // ------------------------------------------------------------------ radio

    private static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    private static UUID uuid(String s) {
        return UUID.fromString(s);
    }

    private byte[] next(LinkedList<byte[]> entries) {
        return entries.isEmpty() ? new byte[0] : aes(true, entries.removeFirst(), sessionKey);
    }

    // ------------------------------------------------------------------ lock

    private static byte[] aes(boolean encrypt, byte[] data, byte[] key) {
        try {
            return encrypt ? AesCipher.encrypt(data, key) : AesCipher.decrypt(data, key);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String productCode() {
        return name.contains("-") ? name.substring(0, name.indexOf('-')) : "";
    }

    /** A padlock (by its product code) older than firmware 5: no status byte, no "opened" confirmation. */
    private boolean oldPadlock() {
        boolean padlock = !Arrays.asList("ICAT5B2", "ICAT5B5", "ICAT5B6", "ICAT5C2", "ICAT5C3").contains(productCode());
        return padlock && Integer.parseInt(firmware.substring(1)) < 5;
    }

    private void command(byte[] value) {
        commands.add(value);
        Frame.Payload cmd;
        try {
            cmd = Frame.readCommand(aes(false, value, sessionKey));
        } catch (RuntimeException e) {
            answer((byte) 0, OperationResult.OP_BAD_CMD_LEN, 0);
            return;
        }
        byte command = cmd.command();
        operated |= command == 1 || command == 2 || command == 3 || command == 21;
        Calendar date = cmd.getDate() != null ? cmd.getDate() : Calendar.getInstance();
        if (command == 1 && !llaves.contains(String.valueOf(cmd.getKey()).toUpperCase())) {
            int index = log(sabotageLogs, sabotageCount++, LockEvent.EVT_ATHFAIL_DECODE, date, cmd.getIdentifier());
            answer(command, OperationResult.OP_KEY_DECODING_ERROR, index);
        } else if (command == 1) {
            open = true;
            int index = log(accessLogs, accessCount++, LockEvent.EVT_ATHOPEN, date, cmd.getIdentifier());
            answer(command, OperationResult.OP_KEY_OK, index);
            int connection = connections;
            if (!oldPadlock()) main.postDelayed(() -> {
                if (connected && connection == connections) setReply(reply(command, OperationResult.OP_OPEN, index));
            }, MOTOR_MS);
        } else if (command == 2 || command == 3 || command == 21) {
            open = false;
            answer(command, OperationResult.OP_OK, log(accessLogs, accessCount++, LockEvent.EVT_ATHCLOSE, date, cmd.getIdentifier()));
        } else {
            answer(command, OperationResult.OP_BAD_CMD_COD, 0);
        }
    }

    /** Writes a log entry (log indexes run 0-19, as the lock keeps 20); gives its log index. */
    private int log(LinkedList<byte[]> entries, int count, LockEvent event, Calendar date, String identifier) {
        entries.add(NotificationParser.build((byte) (count % 20), event.getCode(), ++accesses, date, identifier));
        return count % 20;
    }

    private void answer(byte command, OperationResult result, int logIndex) {
        setReply(reply(command, result, logIndex));
    }

    private byte[] reply(byte command, OperationResult result, int logIndex) {
        return aes(true, Frame.reply(command, result.getCode(), accesses, logIndex, (byte) status), sessionKey);
    }

    private void advertise() {
        if (!awake) return;
        BluetoothLeScanner scanner = adapter().isEnabled() ? adapter().getBluetoothLeScanner() : null;
        if (scanner != null) {
            // Unlike a real scan result, this one carries no ScanRecord, so no advertised data
            // reaches the app. Its name comes only from the device, through setName in the
            // constructor.
            ScanResult result = new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos());
            // Every registered callback gets every result, because the ScanFilters and
            // ScanSettings of each scan (match mode, report delay, callback type) are not applied
            // as Android applies them.
            for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        main.postDelayed(this::advertise, 500);
    }

    /** A new GATT client (connectGatt): the lock answers it through a callback of its own. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.setGattCallback(new LockSide(shadow.getGattCallback()));
        BluetoothGattService service = new BluetoothGattService(uuid(BleUuids.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        service.addCharacteristic(new Attribute(BleUuids.RESPONSE_CHARACTERISTIC, read));
        service.addCharacteristic(new Attribute(BleUuids.COMMAND_CHARACTERISTIC, write));
        service.addCharacteristic(new Attribute(BleUuids.LOGS_CHARACTERISTIC, read));
        service.addCharacteristic(new Attribute(BleUuids.COMMAND_CHARACTERISTIC_ALT, write));
        service.addCharacteristic(new Attribute(BleUuids.SABOTAGE_LOGS_CHARACTERISTIC, read));
        shadow.addDiscoverableService(service);
        main.post(() -> {
            if (awake) shadow.notifyConnection(mac);
        });
    }

    /** A characteristic whose value the lock gives when the app reads it. */
    private final class Attribute extends BluetoothGattCharacteristic {
        private byte[] value;
        private boolean current;

        Attribute(String uuid, int properties) {
            super(UUID.fromString(uuid), properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        }

        @Override
        public byte[] getValue() {
            // BluetoothGattCharacteristic.getValue returns the stored value. This one instead asks
            // the read handler once after current is cleared, and returns that same array until
            // current is cleared again.
            if (!current) {
                ReadHandler handler = reads.get(getUuid());
                value = handler == null ? null : handler.onRead(LockStandIn.this);
                // A missing handler or a null from one yields an empty array here, where Android's
                // characteristic gives null until a value is set.
                if (value == null) value = new byte[0];
                current = true;
            }
            return value;
        }

        @Override
        public boolean setValue(byte[] value) {
            this.value = value;
            current = true;
            return true;
        }
    }

    /** Passes every event on to the app's callback, and lets the lock act on connects, reads and writes. */
    private final class LockSide extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        LockSide(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            boolean now = newState == BluetoothProfile.STATE_CONNECTED;
            if (now && !connected) {
                connections++;
                operated = false;
                random.nextBytes(sessionKey);
                setReply(keyReply());
            }
            if (!now && operated && !Arrays.asList("ICAT5B6", "ICAT5C3").contains(productCode())) awake = false;
            connected = now;
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
            main.postDelayed(() -> {
                app.onCharacteristicRead(gatt, c, value, status);
                ((Attribute) c).current = false;     // the next read asks the handler again
            }, INTERVAL_MS);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(gatt, c, status);
            ((Attribute) c).current = false;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            WriteHandler handler = writes.get(c.getUuid());
            // The handler gets the written bytes, and then current is cleared. After a write,
            // getValue therefore asks the read handler rather than returning the bytes just
            // written as Android would; with no read handler, as on the command characteristics,
            // it returns an empty array.
            if (handler != null) handler.onWrite(LockStandIn.this, c.getValue());
            ((Attribute) c).current = false;
            app.onCharacteristicWrite(gatt, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(gatt, c, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(gatt, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(gatt, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }
    }
}
