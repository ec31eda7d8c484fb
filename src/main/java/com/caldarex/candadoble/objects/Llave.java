/*
 * Models a key bound to a phone IMEI and a lock MAC, with a validity window, several access codes
 * and a state. An instance is built from a LlaveVirtualVO, which also stamps the boot-relative
 * time the key was obtained, or is rebuilt from a Parcel through CREATOR; writeToParcel and
 * readFromParcel share one field order. esLlaveValida checks the caller's IMEI and the elapsed
 * time against finValidez and changes estado when the check fails. getDescripEstado turns that
 * state into a user message.
 */
package com.caldarex.candadoble.objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.caldarex.vo.estacionbase.LlaveVirtualVO;

import java.io.Serializable;
import java.util.Calendar;

public class Llave implements Parcelable, Serializable {

	private Long					id;
	private Long					idCodigoSite;
	private String					codigoSite;
	private String					ubicacion;
	private String					observaciones;
	private Calendar				inicioValidez;
	private Calendar				finValidez;
	private String					llave;
	private String					imei;
	private String					macBLECandado;
	private Calendar				fechaObtencion;
	private String					batteryVoltage;
	/**
	 * Starts as VALIDA; within this class only esLlaveValida and setEstado change it, and
	 * esLlaveValida never sets it back to VALIDA.
	 */
	private EstadoLlave				estado = EstadoLlave.VALIDA;
	/**
	 * Holds a SystemClock.elapsedRealtime() reading; that clock counts from boot, so the value is
	 * only comparable with readings taken during the same boot.
	 */
	private long					timestampObtencion;
	private Long					idOrdenTrabajo;
	private boolean					anunciandose;
	private long					timestampAnunciamiento;
	private boolean					vieneDeEstarConectado;
	private String					lastBatteryVoltage;
	private String					claveApp;
	public void setClaveApp(String claveApp) {
		this.claveApp = claveApp;
	}

	public void setClaveAppNueva(String claveAppNueva) {
		this.claveAppNueva = claveAppNueva;
	}

	public void setClaveAcceso(String claveAcceso) {
		this.claveAcceso = claveAcceso;
	}

	public void setClaveAccesoNueva(String claveAccesoNueva) {
		this.claveAccesoNueva = claveAccesoNueva;
	}

	public void setClaveReset(String claveReset) {
		this.claveReset = claveReset;
	}

	public void setClaveResetNueva(String claveResetNueva) {
		this.claveResetNueva = claveResetNueva;
	}

	private String					claveAppNueva;
	private String					claveAcceso;
	private String					claveAccesoNueva;
	private String					claveReset;
	private String					claveResetNueva;

	private Integer			nivelBateria;

	public Llave() {
		super();
	}
	
	public Llave(Parcel source) {
		readFromParcel(source);
	}
	
	public Llave(LlaveVirtualVO llaveVO) {

		readFromLlaveVirtual(llaveVO);
		
		// Stamped after the copy, so the elapsed time that esLlaveValida measures starts when this
		// object was built, while fechaObtencion holds the wall-clock date from the value object.
		this.timestampObtencion = SystemClock.elapsedRealtime();
	}

	public static final Parcelable.Creator<Llave> CREATOR = new Creator<Llave>() {
		
		@Override
		public Llave createFromParcel(Parcel source) {
			
			return new Llave(source);
		}
		
		@Override
		public Llave[] newArray(int size) {
			
			return new Llave[size];
		}
	};

	
	/**
	 * Leaves idCodigoSite, idOrdenTrabajo and the flags at their defaults. Each date gets a new
	 * Calendar only when the value object has one, so a missing date leaves its field null;
	 * writeToParcel dereferences all three dates and esLlaveValida dereferences two of them.
	 */
	private void readFromLlaveVirtual(LlaveVirtualVO llaveVO) {

		this.id = llaveVO.getId();
		this.codigoSite = llaveVO.getCodigoSite();
		this.ubicacion = llaveVO.getUbicacion();
		this.observaciones = llaveVO.getObservaciones();
		
		if(llaveVO.getInicioValidez() != null) {
			this.inicioValidez = Calendar.getInstance();
			this.inicioValidez.setTime(llaveVO.getInicioValidez());
		}
		
		if(llaveVO.getFinValidez() != null) {
			this.finValidez = Calendar.getInstance();
			this.finValidez.setTime(llaveVO.getFinValidez());
		}
		
		this.llave = llaveVO.getLlave();
		this.imei = llaveVO.getImeiMovil();
		this.macBLECandado = llaveVO.getMacBLECandado();
		if(llaveVO.getFechaObtencion() != null) {
			this.fechaObtencion = Calendar.getInstance();
			this.fechaObtencion.setTime(llaveVO.getFechaObtencion());
		}
		this.claveApp = llaveVO.getClaveApp();
		this.claveAppNueva = llaveVO.getClaveAppNueva();
		this.claveAcceso = llaveVO.getClaveAcceso();
		this.claveAccesoNueva = llaveVO.getClaveAccesoNueva();
		this.claveReset = llaveVO.getClaveReset();
		this.claveResetNueva = llaveVO.getClaveResetNueva();
	}

	/**
	 * Must mirror writeToParcel field for field; the two nullable Longs use readValue with the
	 * Long class loader, pairing with writeValue on the writing side.
	 */
	private void readFromParcel(Parcel eisIOParcel) {

		long auxLong;
		
		this.id = eisIOParcel.readLong();
		this.idCodigoSite = (Long) eisIOParcel.readValue(Long.class.getClassLoader());
		this.codigoSite = eisIOParcel.readString();
		this.ubicacion = eisIOParcel.readString();
		this.observaciones = eisIOParcel.readString();
		auxLong = eisIOParcel.readLong();
		// Each date is rebuilt as a new Calendar in the default time zone from the epoch
		// milliseconds that were written, so a key read from a parcel always has non-null dates.
		this.inicioValidez = Calendar.getInstance();
		this.inicioValidez.setTimeInMillis(auxLong);
		auxLong = eisIOParcel.readLong();
		this.finValidez = Calendar.getInstance();
		this.finValidez.setTimeInMillis(auxLong);
		this.llave = eisIOParcel.readString();
		this.imei = eisIOParcel.readString();
		this.macBLECandado = eisIOParcel.readString();
		auxLong = eisIOParcel.readLong();
		this.fechaObtencion = Calendar.getInstance();
		this.fechaObtencion.setTimeInMillis(auxLong);
		this.timestampObtencion = eisIOParcel.readLong();				// Instante (reloj del sistema) en que se obtuvo la llave
		// parse returns null for an ordinal that no constant has; writeToParcel always writes the
		// ordinal of an existing constant.
		this.estado = EstadoLlave.parse(eisIOParcel.readInt());
		this.idOrdenTrabajo = (Long) eisIOParcel.readValue(Long.class.getClassLoader());
		// Each boolean is stored as one byte, and any non-zero byte reads back as true.
		this.anunciandose = (eisIOParcel.readByte() != 0);
		this.vieneDeEstarConectado = (eisIOParcel.readByte() != 0);
		this.lastBatteryVoltage = eisIOParcel.readString();
		this.claveApp = eisIOParcel.readString();
		this.claveAppNueva = eisIOParcel.readString();
		this.claveAcceso = eisIOParcel.readString();
		this.claveAccesoNueva = eisIOParcel.readString();
		this.claveReset = eisIOParcel.readString();
		this.claveResetNueva = eisIOParcel.readString();
	}
	
	@Override
	public int describeContents() {

		return 0;
	}

	/**
	 * Returns false and sets INVALIDADA_POR_IMEI_MOVIL when the given IMEI differs from the stored
	 * one, ignoring case; a null stored imei also fails, while a null argument throws. Otherwise
	 * the key is valid as long as the obtention date plus the time elapsed since
	 * timestampObtencion has not passed finValidez. inicioValidez is not checked.
	 */
	public boolean esLlaveValida(String imeiMovil) {
		
		if(!imeiMovil.equalsIgnoreCase(imei)) {
			estado = EstadoLlave.INVALIDADA_POR_IMEI_MOVIL;
			return false;
		} else {
			boolean esValida = false;
			// Both readings come from the boot-relative clock, so changing the wall clock neither
			// stretches nor shortens this interval.
			long tiempoPasado = SystemClock.elapsedRealtime() - getTimestampObtencion();
			
			// Each term is truncated to whole seconds before the sum. Example: fechaObtencion at
			// 1,000,000 ms gives 1000 s and 650,999 ms elapsed gives 650 s, for 1650 s in total.
			// With finValidez at 1,700,000 ms (1700 s) the key is valid, and it stops being valid
			// once the sum exceeds 1700.
			esValida =	getFechaObtencion().getTimeInMillis()/1000
							+ tiempoPasado/1000
							<= getFinValidez().getTimeInMillis()/1000;
			
			// Only a failed check writes estado; a passing check keeps whatever state an earlier
			// call set.
			if(!esValida) {
				estado = EstadoLlave.CADUCADA;
			}
			
			return esValida;
		}
	}
	
	public String getBatteryVoltage() {
		
		return batteryVoltage;
	}

	public String getClaveAcceso() {
		return claveAcceso;
	}

	public String getClaveAccesoNueva() {
		return claveAccesoNueva;
	}

	public String getClaveApp() {
		return claveApp;
	}

	public String getClaveAppNueva() {
		return claveAppNueva;
	}

	public String getClaveReset() {
		return claveReset;
	}

	public String getClaveResetNueva() {
		return claveResetNueva;
	}

	public String getCodigoSite() {
		return codigoSite;
	}
	
	/**
	 * Maps each of the four states to a Spanish message. Switching on a null estado throws
	 * NullPointerException, and a constant without a case would return the initial empty string.
	 */
	public String getDescripEstado() {

		String desc = "";
		
		switch(estado) {
			case VALIDA:						desc = "Llave válida.";											break;
			case CADUCADA:						desc = "Llave caducada.";										break;
			case INVALIDADA_POR_IMEI_MOVIL:		desc = "Esta llave no es compatible con este dispositivo móvil.";	break;
			case INVALIDADA_POR_REINICIO:		desc = "Llave invalidada por reinicio del terminal.";	break;
		}
		
		return desc;
	}

	public EstadoLlave getEstado() {
		return estado;
	}

	public Calendar getFechaObtencion() {
		
		return fechaObtencion;
	}
	
	public Calendar getFinValidez() {
		return finValidez;
	}
	
	public Long getId() {
		return id;
	}

	public Long getIdCodigoSite() {
		return idCodigoSite;
	}
	public Long getIdOrdenTrabajo() {
		return idOrdenTrabajo;
	}

	public String getImei() {
		
		return imei;
	}

	public Calendar getInicioValidez() {
		return inicioValidez;
	}
	
	public String getLastBatteryVoltage() {
		
		return lastBatteryVoltage;
	}

	public String getLlave() {
		return llave;
	}
	
	public String getMacBLECandado() {
		
		return macBLECandado;
	}

	public Integer getNivelBateria() {
		
		return nivelBateria;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public long getTimestampAnunciamiento() {
		return timestampAnunciamiento;
	}

	public long getTimestampObtencion() {
		return timestampObtencion;
	}

	public String getUbicacion() {
		return ubicacion;
	}

	public boolean isAnunciandose() {
		return anunciandose;
	}
	public boolean isVieneDeEstarConectado() {
		return vieneDeEstarConectado;
	}

	public void setAnunciandose(boolean anunciandose) {
		this.anunciandose = anunciandose;
	}

	public void setBatteryVoltage(String batteryVoltage) {
		
		this.batteryVoltage = batteryVoltage;
	}

	public void setCodigoSite(String codigoSite) {
		this.codigoSite = codigoSite;
	}

	public void setEstado(EstadoLlave estado) {
		this.estado = estado;
	}

	public void setFechaObtencion(Calendar fechaObtencion) {
		
		this.fechaObtencion = fechaObtencion;
	}

	public void setFinValidez(Calendar finValidez) {
		this.finValidez = finValidez;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIdCodigoSite(Long idCodigoSite) {
		this.idCodigoSite = idCodigoSite;
	}

	public void setIdOrdenTrabajo(Long idOrdenTrabajo) {
		this.idOrdenTrabajo = idOrdenTrabajo;
	}

	public void setImei(String imei) {
		
		this.imei = imei;
	}

	public void setInicioValidez(Calendar inicioValidez) {
		this.inicioValidez = inicioValidez;
	}

	public void setLastBatteryVoltage(String lastBatteryVoltage) {
		
		this.lastBatteryVoltage = lastBatteryVoltage;
	}

	public void setLlave(String llave) {
		this.llave = llave;
	}

	public void setMacBLECandado(String macBLECandado) {
		
		this.macBLECandado = macBLECandado;
	}

	public void setNivelBateria(Integer nivelBateria) {
		
		this.nivelBateria = nivelBateria;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public void setTimestampAnunciamiento(long timestampAnunciamiento) {
		this.timestampAnunciamiento = timestampAnunciamiento;
	}

	public void setTimestampObtencion(long timestampObtencion) {
		this.timestampObtencion = timestampObtencion;
	}

	public void setUbicacion(String ubicacion) {
		this.ubicacion = ubicacion;
	}

	public void setVieneDeEstarConectado(boolean vieneDeEstarConectado) {
		this.vieneDeEstarConectado = vieneDeEstarConectado;
	}

	@Override
	public void writeToParcel(Parcel eisIOParcel, int flags) {
		
		// id is unboxed, and the three Calendars and estado are dereferenced; any null here throws.
		// idCodigoSite and idOrdenTrabajo, which a key built from a LlaveVirtualVO lacks, travel
		// as values that may be null. batteryVoltage, nivelBateria and timestampAnunciamiento are
		// not parcelled.
		eisIOParcel.writeLong(this.id);
		eisIOParcel.writeValue(this.idCodigoSite);
		eisIOParcel.writeString(this.codigoSite);
		eisIOParcel.writeString(this.ubicacion);
		eisIOParcel.writeString(this.observaciones);
		eisIOParcel.writeLong(this.inicioValidez.getTimeInMillis());
		eisIOParcel.writeLong(this.finValidez.getTimeInMillis());
		eisIOParcel.writeString(this.llave);
		eisIOParcel.writeString(this.imei);
		eisIOParcel.writeString(this.macBLECandado);
		eisIOParcel.writeLong(this.fechaObtencion.getTimeInMillis());
		// The boot-relative stamp is copied unchanged, so a parcel read after a restart is
		// compared against a clock that began again from zero.
		eisIOParcel.writeLong(this.timestampObtencion);
		// estado is written as its ordinal, so reordering EstadoLlave's constants changes which
		// state a parcel written with the old order reads back as.
		eisIOParcel.writeInt(this.estado.ordinal());
		eisIOParcel.writeValue(this.idOrdenTrabajo);
		eisIOParcel.writeByte((byte) (this.anunciandose ? 1 : 0));
		eisIOParcel.writeByte((byte) (this.vieneDeEstarConectado ? 1 : 0));
		eisIOParcel.writeString(this.lastBatteryVoltage);
		eisIOParcel.writeString(this.claveApp);
		eisIOParcel.writeString(this.claveAppNueva);
		eisIOParcel.writeString(this.claveAcceso);
		eisIOParcel.writeString(this.claveAccesoNueva);
		eisIOParcel.writeString(this.claveReset);
		eisIOParcel.writeString(this.claveResetNueva);
	}
}
