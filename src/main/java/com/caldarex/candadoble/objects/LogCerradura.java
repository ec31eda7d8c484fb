/*
 * Holds one log entry: a lock id, an event, a timestamp string, an IMEI, a battery level, a
 * product code, a firmware version, two indexes and a Boolean pendienteCargarEnServidor flag, with
 * plain accessors. mismoLogCerradura treats two entries as the same only when all ten fields
 * match.
 */
package com.caldarex.candadoble.objects;

public class LogCerradura {
	
	private Long		idCandado;
	private String		evento;
	private String		timestamp;
	private String		imei;
	private Integer 	nivelBateria;
	private String 		codigoProducto;
	private String 		versionFirmware;
	private Integer 	indice;
	private Integer 	indiceLog;
	private Boolean		pendienteCargarEnServidor;
	
	public String getCodigoProducto() {
		return codigoProducto;
	}

	public String getEvento() {
		return evento;
	}

	public Long getIdCandado() {
		return idCandado;
	}

	public String getImei() {
		return imei;
	}
	
	public Integer getIndice() {
		return indice;
	}

	public Integer getIndiceLog() {
		return indiceLog;
	}

	public Integer getNivelBateria() {
		return nivelBateria;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getVersionFirmware() {
		return versionFirmware;
	}

	public Boolean isPendienteCargarEnServidor() {
		return pendienteCargarEnServidor;
	}

	/**
	 * Compares the fields from left to right with equals and stops at the first mismatch.
	 * pendienteCargarEnServidor is included, so two entries that differ only in that flag do not
	 * match. A null field on this object that is reached throws NullPointerException, as does a
	 * null argument, while a null field on the argument only gives false.
	 */
	public boolean mismoLogCerradura(LogCerradura logCerradura) {

		boolean mismoLog =
			idCandado.equals(logCerradura.idCandado) &&
			evento.equals(logCerradura.evento) &&
			timestamp.equals(logCerradura.timestamp) &&
			imei.equals(logCerradura.imei) &&
			nivelBateria.equals(logCerradura.nivelBateria) &&
			codigoProducto.equals(logCerradura.codigoProducto) &&
			versionFirmware.equals(logCerradura.versionFirmware) &&
			indice.equals(logCerradura.indice) &&
			indiceLog.equals(logCerradura.indiceLog) &&
			pendienteCargarEnServidor.equals(logCerradura.pendienteCargarEnServidor);
		
		return mismoLog;
	}

	public void setCodigoProducto(String codigoProducto) {
		this.codigoProducto = codigoProducto;
	}

	public void setEvento(String evento) {
		this.evento = evento;
	}

	public void setIdCandado(Long cerradura) {
		this.idCandado = cerradura;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setIndice(Integer indice) {
		this.indice = indice;
	}
	
	public void setIndiceLog(Integer indiceLog) {
		this.indiceLog = indiceLog;
	}

	public void setNivelBateria(Integer nivelBateria) {
		this.nivelBateria = nivelBateria;
	}
	
	public void setPendienteCargarEnServidor(Boolean pendiente) {
		this.pendienteCargarEnServidor = pendiente;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setVersionFirmware(String versionFirmware) {
		this.versionFirmware = versionFirmware;
	}
}
