/*
 * Serializable, mutable holder for one key record: validity dates, three credential strings each
 * paired with a replacement "Nueva" value, site and device identifiers and two separate battery
 * readings. Every member is a plain getter or setter that stores or returns the value as given,
 * with no validation, copying or null checks, so any rule linking one field to another is left to
 * callers.
 */
package com.caldarex.vo.estacionbase;

import app.model.Quality;

import java.io.Serializable;
import java.util.Date;

public class LlaveVirtualVO implements Serializable {
    private Long id;
    private String llave;
    private Date fechaObtencion;
    /**
     * Start of the window that ends at finValidez; nothing here checks that it comes before
     * finValidez or that either one is set.
     */
    private Date inicioValidez;
    private Date finValidez;
    private String claveAcceso;
    /**
     * Each credential field has a "Nueva" counterpart, and setting one never changes the other.
     */
    private String claveAccesoNueva;
    private String claveApp;
    private String claveAppNueva;
    private String claveReset;
    private String claveResetNueva;
    private String codigoSite;
    private String ubicacion;
    private String observaciones;
    /**
     * Numeric battery level, kept apart from estadoBateria; no code here derives one from the
     * other, so the two can disagree.
     */
    private Integer nivelBateria;
    private String macBLECandado;
    private String imeiMovil;
    private Quality estadoBateria;

    public Quality getEstadoBateria() {
        return estadoBateria;
    }

    public void setEstadoBateria(Quality estadoBateria) {
        this.estadoBateria = estadoBateria;
    }

    /**
     * Leaves every field null; objects are filled through the setters.
     */
    public LlaveVirtualVO() {
    }

    public String getClaveAcceso() {
        return claveAcceso;
    }

    public String getClaveAccesoNueva() {
        return claveAccesoNueva;
    }

    public String getClaveApp() {
        return claveApp;
    }

    public String getClaveAppNueva() {
        return claveAppNueva;
    }

    public String getClaveReset() {
        return claveReset;
    }

    public String getClaveResetNueva() {
        return claveResetNueva;
    }

    public String getCodigoSite() {
        return codigoSite;
    }

    /**
     * Returns the stored Date instance itself, so changing it through the returned reference also
     * changes this object; the other Date getters and setters behave the same way.
     */
    public Date getFechaObtencion() {
        return fechaObtencion;
    }

    public Date getFinValidez() {
        return finValidez;
    }

    public Long getId() {
        return id;
    }

    public String getImeiMovil() {
        return imeiMovil;
    }

    public Date getInicioValidez() {
        return inicioValidez;
    }

    public String getLlave() {
        return llave;
    }

    public String getMacBLECandado() {
        return macBLECandado;
    }

    public Integer getNivelBateria() {
        return nivelBateria;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setClaveAcceso(String claveAcceso) {
        this.claveAcceso = claveAcceso;
    }

    public void setClaveAccesoNueva(String claveAccesoNueva) {
        this.claveAccesoNueva = claveAccesoNueva;
    }

    public void setClaveApp(String claveApp) {
        this.claveApp = claveApp;
    }

    public void setClaveAppNueva(String claveAppNueva) {
        this.claveAppNueva = claveAppNueva;
    }

    public void setClaveReset(String claveReset) {
        this.claveReset = claveReset;
    }

    public void setClaveResetNueva(String claveResetNueva) {
        this.claveResetNueva = claveResetNueva;
    }

    public void setCodigoSite(String codigoSite) {
        this.codigoSite = codigoSite;
    }

    public void setFechaObtencion(Date fechaObtencion) {
        this.fechaObtencion = fechaObtencion;
    }

    public void setFinValidez(Date finValidez) {
        this.finValidez = finValidez;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImeiMovil(String imeiMovil) {
        this.imeiMovil = imeiMovil;
    }

    public void setInicioValidez(Date inicioValidez) {
        this.inicioValidez = inicioValidez;
    }

    public void setLlave(String llave) {
        this.llave = llave;
    }

    public void setMacBLECandado(String macBLECandado) {
        this.macBLECandado = macBLECandado;
    }

    public void setNivelBateria(Integer nivelBateria) {
        this.nivelBateria = nivelBateria;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }
}
