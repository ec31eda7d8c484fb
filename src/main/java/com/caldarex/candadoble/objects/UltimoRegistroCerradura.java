/*
 * Mutable holder for one lock record: a mac string, a date kept as text, a boxed crc and a
 * sabotage flag. The three-argument constructor leaves the flag false, the boolean default, and
 * the no-argument constructor leaves the three object fields null and the flag false until the
 * setters fill them in.
 */
package com.caldarex.candadoble.objects;

public class UltimoRegistroCerradura {
    private String mac;
    private String fecha;
    /**
     * Boxed Integer, so it can be null when no crc was given, and getCrc can then return null.
     */
    private Integer crc;
    private boolean esDeSabotaje;

    public UltimoRegistroCerradura(){

    }

    public UltimoRegistroCerradura(String mac, String fecha, Integer crc) {
        this.mac = mac;
        this.fecha = fecha;
        this.crc = crc;
    }

    public UltimoRegistroCerradura(String mac, String fecha, Integer crc, boolean esDeSabotaje) {
        this.mac = mac;
        this.fecha = fecha;
        this.crc = crc;
        this.esDeSabotaje = esDeSabotaje;
    }

    public Integer getCrc() {
        return crc;
    }

    public String getFecha() {
        return fecha;
    }

    public String getMac() {
        return mac;
    }

    public boolean isEsDeSabotaje() {
        return esDeSabotaje;
    }

    public void setCrc(Integer crc) {
        this.crc = crc;
    }

    public void setEsDeSabotaje(boolean esDeSabotaje) {
        this.esDeSabotaje = esDeSabotaje;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
