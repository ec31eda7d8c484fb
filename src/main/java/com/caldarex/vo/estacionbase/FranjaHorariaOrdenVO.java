/*
 * A serializable value object for one time slot of a work order: weekday, start minute, start and
 * end text, and the owning order id. Equality and hashing use only id.
 */
package com.caldarex.vo.estacionbase;

import java.io.Serializable;
import java.util.Objects;

/**
 * VO (Value Object) asociado a la el recurso FranjaHorariaOrden
 */
public class FranjaHorariaOrdenVO implements Serializable {

	protected Long id;
	protected Integer diaSemana;
	/**
	 * minutoInicio and horaInicio are stored independently, and nothing here keeps them consistent
	 * with each other.
	 */
	protected Integer minutoInicio;
	protected String horaInicio;
	protected String horaFin;
	protected Long idOrdenTrabajo;

	public FranjaHorariaOrdenVO() {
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
		final FranjaHorariaOrdenVO other = (FranjaHorariaOrdenVO) ob;
		// Objects of the same class with null ids on both sides compare equal, whatever their slot
		// fields hold.
		if (!Objects.equals(this.id, other.id)) {
			return false;
		}
		return true;
	}

	public Integer getDiaSemana() {
		return diaSemana;
	}

	public String getHoraFin() {
		return horaFin;
	}

	public String getHoraInicio() {
		return horaInicio;
	}

	public Long getId() {
		return id;
	}

	public Long getIdOrdenTrabajo() {
		return idOrdenTrabajo;
	}

	public Integer getMinutoInicio() {
		return minutoInicio;
	}

	@Override
	public int hashCode() {
		int hash = 3;
		// With a null id this yields 53 * 3 + 0 = 159.
		hash = 53 * hash + Objects.hashCode(this.id);
		return hash;
	}

	public void setDiaSemana(Integer diaSemana) {
		this.diaSemana = diaSemana;
	}

	public void setHoraFin(String horaFin) {
		this.horaFin = horaFin;
	}

	public void setHoraInicio(String horaInicio) {
		this.horaInicio = horaInicio;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIdOrdenTrabajo(Long idOrdenTrabajo) {
		this.idOrdenTrabajo = idOrdenTrabajo;
	}

	public void setMinutoInicio(Integer minutoInicio) {
		this.minutoInicio = minutoInicio;
	}

	@Override
	public String toString() {
		// Every field is printed, so the strings appear exactly as stored, including null.
		return "FranjaHorariaOrdenVO{" + "id=" + id + ", diaSemana=" + diaSemana + ", minutoInicio=" + minutoInicio + ", horaInicio=" + horaInicio + ", horaFin=" + horaFin + ", idOrdenTrabajo=" + idOrdenTrabajo + '}';
	}

}
