/*
 * Builds a serializable lock log entry from a NotificacionAccesoVO. It splits the event text into
 * an event and an IMEI, and flattens the structured timestamp into a twelve-digit ddMMyyHHmmss
 * string. addZonaHoraria and deleteZonaHoraria then reinterpret that string between the JVM
 * default time zone and a named zone. They are inverses, so add followed by delete with the same
 * zone restores the text.
 */
package com.caldarex.vo.estacionbase;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogCerraduraVO implements Serializable {

	private Long idCandado;
	private String evento;
	private String imei;
	private String timestamp;
	private Integer nivelBateria;
	private String codigoProducto;
	private String versionFirmware;
	private Integer indice;
	private Integer indiceLog;

	public LogCerraduraVO() {
	}

	/**
	 * Requires log, its evento and its timestamp object to be non-null, since each is dereferenced
	 * without a check.
	 */
	public LogCerraduraVO (NotificacionAccesoVO log) {
		this.idCandado = log.getIdCandado();
		// The event may carry the IMEI after a '|' separator
		int pos = log.getEvento().indexOf('|');
		// Only the first '|' splits: "E1|X9" yields evento "E1" and imei "X9", "E1|" yields an
		// empty imei, and text without '|' leaves imei null.
		if (pos > -1) {
			this.evento = log.getEvento().substring(0, pos);
			this.imei = log.getEvento().substring(pos+1);
		} else {
			this.evento = log.getEvento();
			this.imei = null;
		}
		// The month is incremented by one and the year reduced by 2000 before each value is padded
		// to two digits, so day 5 prints as "05". A reduced year of 100 or more prints three
		// digits and makes the string longer than twelve characters.
		this.timestamp = String.format("%02d%02d%02d%02d%02d%02d",
				log.getTimestampNotificacionVO().getDayOfMonth(),
				log.getTimestampNotificacionVO().getMonth() + 1,
				log.getTimestampNotificacionVO().getYear() - 2000,
				log.getTimestampNotificacionVO().getHourOfDay(),
				log.getTimestampNotificacionVO().getMinute(),
				log.getTimestampNotificacionVO().getSecond());
		this.nivelBateria = log.getNivelBateria();
		this.codigoProducto = log.getCodigoProducto();
		this.versionFirmware = log.getVersionFirmware();
		this.indice = log.getIndice();
		this.indiceLog = log.getIndiceLog();
	}

	/**
	 * Reads the stored timestamp as wall-clock time in the JVM default zone, then rewrites it in
	 * the given zone.
	 */
	public void addZonaHoraria(String stringZonaHoraria) {
		DateFormat format = new SimpleDateFormat("ddMMyyHHmmss");
		Date date = null;
		try {
			date = format.parse(timestamp);
		} catch (ParseException ex) {
			Logger.getLogger(LogCerraduraVO.class.getName()).log(Level.SEVERE, null, ex);
		}
		// The text was parsed in the default zone, and the zone switch happens before formatting,
		// so the clock time shifts. With a UTC default and "GMT+02:00", hour 10 becomes 12, and
		// the day rolls over when the shift crosses midnight. A parse failure is only logged,
		// leaving date null here.
		format.setTimeZone(TimeZone.getTimeZone(stringZonaHoraria));
		timestamp = format.format(date);
	}

	public void deleteZonaHoraria(String stringZonaHoraria) {
		DateFormat format = new SimpleDateFormat("ddMMyyHHmmss");
		// Reverse of addZonaHoraria: the text is parsed as time in the given zone and rewritten in
		// the JVM default zone, so with a UTC default and "GMT+02:00" hour 12 becomes 10.
		format.setTimeZone(TimeZone.getTimeZone(stringZonaHoraria));

		Date date = null;
		try {
			date = format.parse(timestamp);
		} catch (ParseException ex) {
			Logger.getLogger(LogCerraduraVO.class.getName()).log(Level.SEVERE, null, ex);
		}

		format.setTimeZone(Calendar.getInstance().getTimeZone());
		timestamp = format.format(date);
	}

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

	public void setCodigoProducto(String codigoProducto) {
		this.codigoProducto = codigoProducto;
	}

	public void setEvento(String evento) {
		this.evento = evento;
	}

	public void setIdCandado(Long idCandado) {
		this.idCandado = idCandado;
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

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setVersionFirmware(String versionFirmware) {
		this.versionFirmware = versionFirmware;
	}
}
