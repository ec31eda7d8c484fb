/*
 * A serializable holder for a session id, a key and a new key, exchanged as plain strings. equals
 * is not overridden, so two instances compare by identity.
 */
package com.caldarex.vo.estacionbase;

import java.io.Serializable;

/**
 * Clase VO para el acceso de información técnica
 */
public class InfoTecnicoVO implements Serializable {

	/**
	 * The fields are package-private, so classes in this package can read or write them without
	 * the accessors.
	 */
	String idSesion;
	String clave;
	String nuevaClave;

	public String getClave() {
		return clave;
	}

	public String getIdSesion() {
		return idSesion;
	}

	public String getNuevaClave() {
		return nuevaClave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public void setIdSesion(String idSesion) {
		this.idSesion = idSesion;
	}

	public void setNuevaClave(String nuevaClave) {
		this.nuevaClave = nuevaClave;
	}

}
