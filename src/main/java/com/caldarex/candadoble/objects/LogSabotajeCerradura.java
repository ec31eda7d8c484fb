/*
 * Holds a byte id and an action code, a phone IMEI, a battery level, a lock id, an access date, a
 * CRC and a pending-upload flag, with plain accessors and no checks.
 */
package com.caldarex.candadoble.objects;

import java.util.Calendar;

public class LogSabotajeCerradura {

	private Byte	id;
	private Byte	codActuacion;
	private String	imeiMovil;
	private Integer	nivelBateia;

	private Long	idCandado;
	private Calendar	fechaAcceso;
	private Integer		crc;
	private Boolean		pendienteCargarEnServidor;
	
	/**
	 * Two overloads accept a primitive or a boxed byte. The primitive is boxed, and the boxed
	 * value is stored as given, including null.
	 */
	public void setId(byte idByte) {
		this.id = Byte.valueOf(idByte);
	}

	public void setId(Byte idByte) {
		this.id = idByte;
	}

	public Byte getCodActuacion() {
		return codActuacion;
	}

	public Integer getCrc() {
		return crc;
	}

	public Calendar getFechaAcceso() {
		return fechaAcceso;
	}

	/**
	 * Unboxes the stored Byte, so calling this before any setId, or after setId(null), throws
	 * NullPointerException.
	 */
	public byte getId() {
		return id.byteValue();
	}

	public Long getIdCandado() {
		return idCandado;
	}

	public String getImeiMovil() {
		return imeiMovil;
	}

	public Integer getNivelBateia() {
		return nivelBateia;
	}

	public Boolean isPendienteCargarEnServidor() {
		return pendienteCargarEnServidor;
	}

	public void setCodActuacion(Byte codigoActuacion) {
		this.codActuacion = codigoActuacion;
	}

	public void setCrc(Integer crc) {
		this.crc = crc;
	}

	public void setFechaAcceso(Calendar fechaAcceso) {
		this.fechaAcceso = fechaAcceso;
	}

	public void setIdCandado(Long idCandado) {
		this.idCandado = idCandado;
	}

	public void setImeiMovil(String imeiMovil) {
		this.imeiMovil = imeiMovil;
	}


	public void setNivelBateia(Integer nivelBateia) {
		this.nivelBateia = nivelBateia;
	}

	public void setPendienteCargarEnServidor(Boolean pendiente) {
		this.pendienteCargarEnServidor = pendiente;
	}
}
