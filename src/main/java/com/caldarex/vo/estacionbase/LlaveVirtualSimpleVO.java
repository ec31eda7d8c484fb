/*
 * A serializable value object for a virtual key: id, site code, app key, lock BLE MAC, key text
 * and battery level and quality. Since equals and hashCode are not overridden, two instances
 * holding the same values are still different in sets and maps.
 */
package com.caldarex.vo.estacionbase;

import app.model.Quality;

import java.io.Serializable;

/**
 * Clase VO simple para el recurso LlaveVirtual
 */
public class LlaveVirtualSimpleVO implements Serializable {

	private Long id;
	private String codigoSite;
	private String claveApp;	
	private String macBLECandado;
	private String llave;
	/**
	 * Boxed, so a level that was never set reads as null rather than 0.
	 */
	private Integer nivelBateria;
	private Quality estadoBateria;

	public LlaveVirtualSimpleVO() {
	}

	public Quality getEstadoBateria() {
		return estadoBateria;
	}

	public void setEstadoBateria(Quality estadoBateria) {
		this.estadoBateria = estadoBateria;
	}

	public String getClaveApp() {
		return claveApp;
	}

	public String getCodigoSite() {
		return codigoSite;
	}
	
	public Long getId() {
		return id;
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

	/**
	 * The argument is stored as claveApp, and getClaveApp returns it.
	 */
	public void setClaveApp(String clavePerfil) {
		this.claveApp = clavePerfil;
	}	
	
	public void setCodigoSite(String codigoSite) {
		this.codigoSite = codigoSite;
	}	

	public void setId(Long id) {
		this.id = id;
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

}
