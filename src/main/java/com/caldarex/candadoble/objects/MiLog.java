package com.caldarex.candadoble.objects;

import java.util.Calendar;

import app.logtype.LogEntryType;

public class MiLog  {

	/**
	 * Defaults to the moment this entry object is created.
	 */
	private Calendar fecha = Calendar.getInstance();
	private String descripcion;
	private long numThread;
	private LogEntryType tipoLog;
	
	/**
	 * @return the tipoLog
	 */
	public LogEntryType getTipoLog() {
		return tipoLog;
	}

	/**
	 * @param tipoLog the tipoLog to set
	 */
	public void setTipoLog(LogEntryType tipoLog) {
		this.tipoLog = tipoLog;
	}

	/**
	 * Constant null, so getLoader always returns null.
	 */
	private static final ClassLoader Loader = null;

	public static ClassLoader getLoader() {
		return Loader;
	}


	/**
	 * @return the descripcion
	 */
	public String getDescripcion() {
		return descripcion;
	}


	/**
	 * @return the fecha
	 */
	public Calendar getFecha() {
		return fecha;
	}


	/**
	 * @return the numThread
	 */
	public long getNumThread() {
		return numThread;
	}


	/**
	 * @param descripcion the descripcion to set
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}


	/**
	 * @param fecha the fecha to set
	 */
	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}


	/**
	 * @param numThread the numThread to set
	 */
	public void setNumThread(long numThread) {
		this.numThread = numThread;
	}

}
