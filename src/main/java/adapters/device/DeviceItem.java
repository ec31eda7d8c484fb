package adapters.device;

import android.bluetooth.BluetoothDevice;

import app.model.LockType;

/**
 * One tile of the lock grid: in alta mode the found device itself, otherwise the stored site of
 * its key with the tile colours (green with a key, red without).
 */
public class DeviceItem {
    public BluetoothDevice device;
    public String site;
    public String address;
    public int icon;
    public String textColor = "#FFFFFF";
    public boolean hasKey = false;
    public String bgColor = "#455A64";
    private LockType lockType = LockType.CANDADO;

    @SuppressWarnings("MissingPermission")
    public DeviceItem(BluetoothDevice device, int icon) {
        this.device = device;
        this.site = device.getName();
        this.address = device.getAddress();
        this.icon = icon;
    }

    public DeviceItem(String site, String address, int icon, String textColor, boolean hasKey, String bgColor) {
        this.site = site;
        this.address = address;
        this.icon = icon;
        this.textColor = textColor;
        this.hasKey = hasKey;
        this.bgColor = bgColor;
    }

    public LockType getLockType() {
        return lockType;
    }

    public void setLockType(LockType lockType) {
        this.lockType = lockType;
    }
}
