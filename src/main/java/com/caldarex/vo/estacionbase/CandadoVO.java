/*
 * A serializable value object holding one lock's state, battery, dates, log indices and position
 * in a node tree. Identity depends only on id: equals and hashCode ignore every other field. The
 * copy constructor and copy() both delegate to hcopy, so a new field added to the class must also
 * be added there.
 */
package com.caldarex.vo.estacionbase;

import app.model.LockType;
import app.model.OpenStatus;
import app.model.Quality;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Clase VO para el recurso candado
 */
public class CandadoVO implements Serializable{

	public static String MAC_DUMMY = "FF:FF:FF:FF:FF:FF";
	public static String MAC_NULA = "00:00:00:00:00:00";
	public static String VERSION_DUMMY = "A99";

	/**
	 * Unlike the other fields, id is private, so subclasses must go through getId and setId.
	 */
	private Long id;
	protected OpenStatus estadoCerradura;
	protected String nombre;
	protected String mac;	
	protected LockType tipoEquipo;
	protected Integer nivelBateria;
	protected Quality estadoBateria;
	protected Long idEstacionBase;
	protected Date fechaEstado;
	protected Date fechaUltimoLog;
	protected Date fechaUltimoSabotaje;
	protected String codProducto;
	protected String versionFW;	
	protected Integer indiceAcceso;
	protected Integer indiceSabotaje;
	protected Integer indiceLogAcceso;
	protected Integer indiceLogSabotaje;
	protected Long idNodoPadre;
	protected String rutaNodoPadre;

	public CandadoVO() {
	}

	public CandadoVO(CandadoVO copia) {
		hcopy(copia);
	}

	/**
	 * A field-by-field shallow copy done through the source's getters. The three Date fields end
	 * up referencing the same Date instances, so mutating one through either object changes both.
	 * Passing null throws NullPointerException.
	 */
	private void hcopy(CandadoVO copia) {
		id = copia.getId();
		estadoCerradura = copia.getEstadoCerradura();
		nombre = copia.getNombre();
		mac = copia.getMac();
		tipoEquipo = copia.getTipoEquipo();
		nivelBateria = copia.getNivelBateria();
		estadoBateria = copia.getEstadoBateria();
		idEstacionBase = copia.getIdEstacionBase();
		fechaEstado = copia.getFechaEstado();
		fechaUltimoLog = copia.getFechaUltimoLog();
		fechaUltimoSabotaje = copia.getFechaUltimoSabotaje();
		codProducto = copia.getCodProducto();
		versionFW = copia.getVersionFW();
		indiceAcceso = copia.getIndiceAcceso();			
		indiceSabotaje = copia.getIndiceSabotaje();		
		indiceLogAcceso = copia.getIndiceLogAcceso();		
		indiceLogSabotaje = copia.getIndiceLogSabotaje();		
		idNodoPadre = copia.getIdNodoPadre();
		rutaNodoPadre = copia.getRutaNodoPadre();
	}

	/**
	 * Overwrites every field of this object in place, including id, so the object will then equal
	 * the source.
	 */
	public void copy(CandadoVO copia) {
		hcopy(copia);
	}

	/**
	 * Two objects are equal when they are of exactly the same runtime class and have the same id.
	 * Two objects that both have a null id count as equal, and a subclass instance never equals a
	 * plain CandadoVO.
	 */
	@Override
	public boolean equals(Object ob) {
		if (ob == null) {
			return false;
		}
		if (getClass() != ob.getClass()) {
			return false;
		}
		final CandadoVO other = (CandadoVO) ob;
		if (!Objects.equals(this.id, other.id)) {
			return false;
		}
		return true;
	}

	public String getCodProducto() {
		return codProducto;
	}

	public OpenStatus getEstadoCerradura() {
		return estadoCerradura;
	}

	/**
	 * Returns the stored Date itself, so changes made by the caller affect this object.
	 */
	public Date getFechaEstado() {
		return fechaEstado;
	}

	public Date getFechaUltimoLog() {
		return fechaUltimoLog;
	}

	public Date getFechaUltimoSabotaje() {
		return fechaUltimoSabotaje;
	}

	public Long getId() {
		return id;
	}

	public Long getIdEstacionBase() {
		return idEstacionBase;
	}

	public Long getIdNodoPadre() {
		return idNodoPadre;
	}

	public Integer getIndiceAcceso() {
		return indiceAcceso;
	}

	public Integer getIndiceLogAcceso() {
		return indiceLogAcceso;
	}

	public Integer getIndiceLogSabotaje() {
		return indiceLogSabotaje;
	}

	public Integer getIndiceSabotaje() {
		return indiceSabotaje;
	}

	public String getMac() {
		return mac;
	}

	public Quality getEstadoBateria() {
		return estadoBateria;
	}

	public Integer getNivelBateria() {
		return nivelBateria;
	}

	public String getNombre() {
		return nombre;
	}

	public String getRutaNodoPadre() {
		return rutaNodoPadre;
	}

	public LockType getTipoEquipo() {
		return tipoEquipo;
	}

	public String getVersionFW() {
		return versionFW;
	}

	/**
	 * Uses only id, matching equals; a null id gives 83 * 7 + 0 = 581.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 83 * hash + Objects.hashCode(this.id);
		return hash;
	}

	public void setCodProducto(String codProducto) {
		this.codProducto = codProducto;
	}

	public void setEstadoBateria(Quality estadoBateria) {
		this.estadoBateria = estadoBateria;
	}

	public void setEstadoCerradura(OpenStatus estadoCerradura) {
		this.estadoCerradura = estadoCerradura;
	}

	public void setFechaEstado(Date fechaEstado) {
		this.fechaEstado = fechaEstado;
	}

	public void setFechaUltimoLog(Date fechaUltimoLog) {
		this.fechaUltimoLog = fechaUltimoLog;
	}

	public void setFechaUltimoSabotaje(Date fechaUltimoSabotaje) {
		this.fechaUltimoSabotaje = fechaUltimoSabotaje;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIdEstacionBase(Long idEstacionBase) {
		this.idEstacionBase = idEstacionBase;
	}

	public void setIdNodoPadre(Long idNodoPadre) {
		this.idNodoPadre = idNodoPadre;
	}

	public void setIndiceAcceso(Integer indiceAcceso) {
		this.indiceAcceso = indiceAcceso;
	}

	public void setIndiceLogAcceso(Integer indiceLogAcceso) {
		this.indiceLogAcceso = indiceLogAcceso;
	}

	public void setIndiceLogSabotaje(Integer indiceLogSabotaje) {
		this.indiceLogSabotaje = indiceLogSabotaje;
	}

	public void setIndiceSabotaje(Integer indiceSabotaje) {
		this.indiceSabotaje = indiceSabotaje;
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

	public void setRutaNodoPadre(String rutaNodoPadre) {
		this.rutaNodoPadre = rutaNodoPadre;
	}

	public void setTipoEquipo(LockType tipoEquipo) {
		this.tipoEquipo = tipoEquipo;
	}

	public void setVersionFW(String versionFW) {
		this.versionFW = versionFW;
	}



}
