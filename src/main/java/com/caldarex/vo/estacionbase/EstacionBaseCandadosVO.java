/*
 * A serializable value object for a base station: its id, name, coordinates and the list of
 * CandadoVO it holds. Equality and hashing depend only on idEstacionBase.
 */
package com.caldarex.vo.estacionbase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Clase VO para el recurso Estaciones
 */
public class EstacionBaseCandadosVO implements Serializable{

	protected Long idEstacionBase;
	protected String nombreEstacionBase;
	protected ArrayList<CandadoVO> candados;
	/**
	 * The coordinates are primitives, so they default to 0.0 when never set.
	 */
	protected double latitud;
	protected double longitud;

	public EstacionBaseCandadosVO() {
		// Starting with an empty list means getCandados returns a usable list until setCandados
		// replaces it.
		candados = new ArrayList<CandadoVO>();
	}

	@Override
	public boolean equals(Object ob) {
		if (this == ob) {
			return true;
		}
		if (ob == null) {
			return false;
		}
		if (getClass() != ob.getClass()) {
			return false;
		}
		final EstacionBaseCandadosVO other = (EstacionBaseCandadosVO) ob;
		// A null idEstacionBase on both sides counts as equal; the locks and coordinates are not
		// compared.
		if (!Objects.equals(this.idEstacionBase, other.idEstacionBase)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the live list, so callers adding or removing locks change this object.
	 */
	public ArrayList<CandadoVO> getCandados() {
		return candados;
	}

	public Long getIdEstacionBase() {
		return idEstacionBase;
	}

	public double getLatitud() {
		return latitud;
	}


	public double getLongitud() {
		return longitud;
	}

	public String getNombreEstacionBase() {
		return nombreEstacionBase;
	}


	@Override
	public int hashCode() {
		int hash = 7;
		// With a null id the result is 97 * 7 + 0 = 679.
		hash = 97 * hash + Objects.hashCode(this.idEstacionBase);
		return hash;
	}

	public void setCandados(ArrayList<CandadoVO> candados) {
		// Stores the caller's list itself, and null is accepted.
		this.candados = candados;
	}

	public void setIdEstacionBase(Long idEstacionBase) {
		this.idEstacionBase = idEstacionBase;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public void setNombreEstacionBase(String nombreEstacionBase) {
		this.nombreEstacionBase = nombreEstacionBase;
	}

	@Override
	public String toString() {
		// Only the id and name are printed; the lock list and coordinates are left out.
		return "EstacionBaseCandadosVO{" + "idEstacionBase=" + idEstacionBase + ", nombreEstacionBase=" + nombreEstacionBase + '}';
	}

}
