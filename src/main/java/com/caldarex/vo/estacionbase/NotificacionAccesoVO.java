/*
 * Serializable carrier for one access notification. LogCerraduraVO's constructor reads every field
 * except idOrdenTrabajo to build its log entry. All members are plain getters and setters with no
 * validation.
 */
package com.caldarex.vo.estacionbase;

import java.io.Serializable;

public class NotificacionAccesoVO  implements Serializable {
	private Long idCandado;
	/**
	 * May hold the event text followed by '|' and an IMEI; LogCerraduraVO splits it at the first
	 * '|'.
	 */
	private String evento;
	/**
	 * LogCerraduraVO reads day, month, year, hour, minute and second from this object and fails if
	 * it is null.
	 */
	private TimestampNotificacionVO timestampNotificacionVO;
	private Integer nivelBateria;
	private String codigoProducto;
	private String versionFirmware;
	private Integer indice;
	private Integer indiceLog;

	/**
	 * LogCerraduraVO does not read this field, so it is not carried into the log entry.
	 */
	private Long idOrdenTrabajo;

	public String getCodigoProducto() {
		return codigoProducto;
	}

	public String getEvento() {
		return evento;
	}

	public Long getIdCandado() {
		return idCandado;
	}

	public Long getIdOrdenTrabajo() {
		return idOrdenTrabajo;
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

	public TimestampNotificacionVO getTimestampNotificacionVO() {
		return timestampNotificacionVO;
	}

	public String getVersionFirmware() {
		return versionFirmware;
	}

	public void setCodigoProducto(String codigoProducto) {
		this.codigoProducto = codigoProducto;
	}

	public void setEvento(String evento) {
		this.evento = evento;
	}

	public void setIdCandado(Long idCandado) {
		this.idCandado = idCandado;
	}

	public void setIdOrdenTrabajo(Long idOrdenTrabajo) {
		this.idOrdenTrabajo = idOrdenTrabajo;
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

	public void setTimestampNotificacionVO(TimestampNotificacionVO timestampNotificacionVO) {
		this.timestampNotificacionVO = timestampNotificacionVO;
	}

	public void setVersionFirmware(String versionFirmware) {
		this.versionFirmware = versionFirmware;
	}
}
