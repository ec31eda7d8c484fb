/*
 * A mutable holder for a lock id, an alarm flag, and a longitude and latitude pair, all boxed so
 * that each may be null.
 */
package com.caldarex.candadoble.objects;

public class Coordenadas {
    private Long idCandado;
    private Boolean alarmaActivada;
    private Double longitude;
    private Double latitude;

    public Coordenadas(){
    }

    /**
     * The constructor takes longitude before latitude, so passing them in latitude-first order
     * silently swaps the two coordinates.
     */
    public Coordenadas(Long idCandado, Boolean alarmaActivada, Double longitud, Double latitud){
        this.idCandado = idCandado;
        this.alarmaActivada = alarmaActivada;
        this.longitude = longitud;
        this.latitude = latitud;
    }

    public Boolean getAlarmaActivada(){
        return alarmaActivada;
    }

    public Long getIdCandado(){
        return idCandado;
    }

    public Double getLatitude(){
        return latitude;
    }

    public Double getLongitude(){
        return longitude;
    }

    public void setAlarmaActivada(Boolean alarmaActivada){
        this.alarmaActivada = alarmaActivada;
    }

    public void setIdCandado(Long idCandado){
        this.idCandado = idCandado;
    }

    public void setLatitude(Double latitude){
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude){
        this.longitude = longitude;
    }
}
