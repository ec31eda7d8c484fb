/*
 * A bound Android service that owns a single BLE GATT connection and reports what happens on it as
 * broadcasts. A client binds through LocalBinder and calls initialize(), then connect(address).
 * The connection result, service discovery, characteristic reads and notifications come back
 * through gattCallback on the stack's thread. The callback republishes connection and discovery
 * events under the action "EVENTO_BluetoothLeService", and characteristic data under
 * ACTION_DATA_AVAILABLE. connect, disconnect, close, discoverServices, reads and writes all share
 * the bluetoothGatt and bluetoothDeviceAddress fields.
 */
package com.caldarex.comunicaciones.ble;

import ble.BleUuids;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class BluetoothLeService extends Service {
    private final static String tag = "BluetoothLeService";

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * The values follow the BluetoothProfile constants: 0 disconnected, 1 connecting, 2 connected.
     * It is written by connect and by the callback.
     */
    private int connectionState = 0;

    /**
     * Address of the last device passed to connect; a later connect with the same address can
     * reuse the existing connection.
     */
    private String bluetoothDeviceAddress;

    /**
     * Runs on a Binder thread, not the main thread, so receivers of its broadcasts must not assume
     * the UI thread.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.e(tag, "onConnectionStateChange STATUS: " + status + " - newState: " + newState);
            // Status 62: retry the connection with the same device
            if (status == 62) {
                // The address and bluetoothGatt are normally still set, so this takes the reuse
                // path in connect instead of opening a new connection.
                connect(gatt.getDevice().getAddress());
                return;
            }
            if (status == 19) {
                Log.e(tag, "status == STATUS_CONN_FAILED_DISCONNECTED_BY_DEVICE");
                connectionState = 0;
                broadcastEvent("", "com.example.bluetooth.le.GATT_ERROR");
                return;
            }
            // A status of 0 is GATT_SUCCESS; any other status is reported as GATT_ERROR whatever
            // newState says. With success, newState 2 is connected and 0 is disconnected, and
            // other states broadcast nothing.
            if (status != 0) {
                connectionState = 0;
                broadcastEvent("", "com.example.bluetooth.le.GATT_ERROR");
            } else if (newState == 2) {
                Log.e(tag, "Connected to GATT server.");
                // Keeps the callback's instance so that later reads, writes and discovery use the
                // live connection.
                bluetoothGatt = gatt;
                connectionState = 2;
                broadcastEvent("", "com.example.bluetooth.le.ACTION_GATT_CONNECTED");
            } else if (newState == 0) {
                Log.e(tag, "Disconnected from GATT server.");
                connectionState = 0;
                broadcastEvent("", "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Receivers should only call getSupportedGattServices after this success broadcast,
            // because the list is empty before discovery.
            if (status == 0) {
                broadcastEvent("", "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            } else {
                Log.e(tag, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A successful read and an unsolicited notification produce the same action, so
            // receivers cannot tell them apart.
            if (status == 0) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        }
    };

    public BluetoothLeService() {
        super();
    }

    /**
     * Parsed once when the class loads; UUID.fromString throws if the constant is malformed.
     */
    public static final UUID serviceUuid = UUID.fromString(BleUuids.SERVICE_UUID);


    /**
     * This must return true before connect, read or write will do anything, since they return
     * early while bluetoothAdapter is null. The manager is cached after the first call, while the
     * adapter is fetched again on each call.
     */
    public boolean initialize() {
        Log.e(tag, "BluetoothLeService.initialize()");
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(tag, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(tag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Lets clients in the same process get the service instance directly from the IBinder that
     * onBind returns.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * One binder instance is created with the service and handed to every client that binds.
     */
    private final IBinder binder = new LocalBinder();


    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        Log.e(tag, "BluetoothLeService.connect(" + ((address != null) ? address : "null") + ")");

        // A false return here means nothing was attempted and no callback will follow.
        if (bluetoothAdapter == null || address == null) {
            Log.e(tag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress) && bluetoothGatt != null) {
            Log.e(tag, "Trying to use an existing mBluetoothGatt for connection.");
            // connect() on an existing GATT only starts reconnection; a true result sets state 1
            // (connecting), and the outcome arrives later in onConnectionStateChange.
            if (bluetoothGatt.connect()) {
                connectionState = 1;
                return true;
            } else {
                return false;
            }
        }

        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // Bluetooth address.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.e(tag, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        Log.e(tag, "Trying to create a new connection.");
        // A connection object still held for another address is closed first, so its connection
        // slot is released.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        // With autoConnect false, the stack tries this device directly instead of waiting for it
        // to come into range. The call returns at once, and the outcome arrives in gattCallback.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        bluetoothDeviceAddress = address;
        connectionState = 1;
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        Log.e(tag, "BluetoothLeService.disconnect()");
        // Only asks the stack to disconnect; bluetoothGatt is kept, so a later connect with the
        // same address can reconnect through it.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.e(tag, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        Log.e(tag, "BluetoothLeService.close()");
        // Closing releases the connection object, and setting the field to null makes the next
        // connect build a new one even for the same address.
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(tag, "BluetoothAdapter not initialized");
            return;
        }
        // The value arrives asynchronously in onCharacteristicRead and is re-broadcast as
        // ACTION_DATA_AVAILABLE.
        bluetoothGatt.readCharacteristic(characteristic);
    }


    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] bytes) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(tag, "BluetoothAdapter not initialized");
            return;
        }
        // The bytes are stored on the caller's characteristic object before the write is queued.
        // No write-completion callback is handled, so no broadcast follows a write.
        characteristic.setValue(bytes);

        bluetoothGatt.writeCharacteristic(characteristic);
    }

    public List getSupportedGattServices() {
        // Returns null before any connection exists and an empty list until services have been
        // discovered.
        if (bluetoothGatt == null) return null;

        return bluetoothGatt.getServices();
    }

    private void broadcastUpdate(final String action, BluetoothGattCharacteristic characteristic) {

        final Intent intent = new Intent(action);

        final byte data[];

        // Each byte becomes two uppercase hex digits plus a space; {0x0A, (byte) 0xFF} gives "0A
        // FF ". A null or empty value sends the intent without the extra.
        data = characteristic.getValue();
        if (data != null && data.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data) {
                stringBuilder.append(String.format("%02X ", byteChar));
            }
            intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", stringBuilder.toString());
        }
        sendBroadcast(intent);
    }

    private void broadcastEvent(final String TAG, String MSG_INFO) {

        // Every connection and discovery event shares this one action. The event name travels in
        // EVENTO_MSG, and the shown callers always pass an empty EVENTO_TAG.
        final Intent intent = new Intent("EVENTO_BluetoothLeService");
        intent.putExtra("EVENTO_TAG", TAG);
        intent.putExtra("EVENTO_MSG", MSG_INFO);
        sendBroadcast(intent);
    }

    public void discoverServices() {
        // Needs an established connection; the result is reported later in onServicesDiscovered.
        boolean result = bluetoothGatt.discoverServices();
        Log.e(tag, "Descubrimos servicios: " + result);
    }


}
