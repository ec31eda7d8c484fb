package app.ble;

/**
 * Holds the MAC of the lock the order screen works with.
 */
public class BleConnector {
    private String mac;

    public void setMac(String mac) {
        this.mac = mac;
    }
}
