/*
 * Carries a product code, a MAC, a battery level, a name, a LockType and a firmware version, each
 * with a plain getter and setter and no validation. Because the class is Serializable, Java
 * serialization of an instance also needs LockType to be serializable.
 */
package com.caldarex.candadoble.objects;

import app.model.LockType;

import java.io.Serializable;

public class InfoAltaCandadoVO implements Serializable {

	protected String		codProducto;
	protected String		mac;
	protected Integer		nivelBateria;
	protected String		nombre;
	protected LockType		tipoEquipo;

	protected String		versionFW;

	/**
	 * @return el tipo de equipo
	 */
	public LockType getTipoEquipo() {
		return tipoEquipo;
	}

	public void setTipoEquipo(LockType tipoEquipo) {
		this.tipoEquipo = tipoEquipo;
	}

	public String getCodProducto() {
		return codProducto;
	}

	public String getMac() {
		return mac;
	}

	public Integer getNivelBateria() {
		return nivelBateria;
	}

	public String getNombre() {
		return nombre;
	}

	public String getVersionFW() {
		return versionFW;
	}

	public void setCodProducto(String codProducto) {
		this.codProducto = codProducto;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setNivelBateria(Integer nivelBateria) {
		this.nivelBateria = nivelBateria;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setVersionFW(String versionFW) {
		this.versionFW = versionFW;
	}
}
