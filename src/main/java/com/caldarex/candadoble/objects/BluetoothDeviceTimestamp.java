/*
 * Pairs a MAC address string with a Long timestamp in a mutable holder; the no-argument
 * constructor leaves both null until the setters are called.
 */
package com.caldarex.candadoble.objects;

public class BluetoothDeviceTimestamp {
    private String mac;
    protected Long timeStamp;

    public BluetoothDeviceTimestamp(){

    }

    public BluetoothDeviceTimestamp(String mac, Long timeStamp){
        this.mac = mac;
        this.timeStamp = timeStamp;
    }

    public String getMac(){
        return mac;
    }

    public Long getTimeStamp(){
        return timeStamp;
    }

    public void setMac(String mac){
        this.mac = mac;
    }

    public void setTimeStamp(Long timeStamp){
        this.timeStamp = timeStamp;
    }
}
