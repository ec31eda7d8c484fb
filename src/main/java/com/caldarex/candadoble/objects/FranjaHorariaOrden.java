/*
 * Holds a weekday, a start minute, start and end hour strings, an id and an order id, filled from
 * a FranjaHorariaOrdenVO, from an Android Parcel or through setters. The CREATOR rebuilds an
 * instance through the Parcel constructor, which reads the fields in the order writeToParcel
 * writes them. An instance built from the value object keeps idOrdenTrabajo at 0 until
 * setIdOrdenTrabajo is called.
 */
package com.caldarex.candadoble.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldarex.vo.estacionbase.FranjaHorariaOrdenVO;

public class FranjaHorariaOrden implements Parcelable {

	protected Integer diaSemana;
	protected String horaFin;
	protected String horaInicio;
	protected Long id;
	protected Integer minutoInicio;
	/**
	 * Starts at 0 rather than null, so writeToParcel can unbox it even when nothing has set it;
	 * readFromVO does not change it.
	 */
	protected Long idOrdenTrabajo=0L;
	
	public FranjaHorariaOrden() {

	}
	
	public static final Parcelable.Creator<FranjaHorariaOrden> CREATOR = new Creator<FranjaHorariaOrden>() {
		
		@Override
		public FranjaHorariaOrden createFromParcel(Parcel source) {
			return new FranjaHorariaOrden(source);
		}
		
		@Override
		public FranjaHorariaOrden[] newArray(int size) {
			return new FranjaHorariaOrden[size];
		}
	};
	
	public FranjaHorariaOrden(Parcel source) {
		readFromParcel(source);
	}

	/**
	 * Reads in exactly the order writeToParcel writes: id, weekday, start minute, start hour, end
	 * hour, order id. Changing one side without the other shifts every later field.
	 */
	private void readFromParcel(Parcel source) {

		this.id = source.readLong();
		this.diaSemana = source.readInt();
		this.minutoInicio = source.readInt();
		this.horaInicio = source.readString();
		this.horaFin = source.readString();
		this.idOrdenTrabajo = source.readLong();
	}
	
	
	public FranjaHorariaOrden(FranjaHorariaOrdenVO fho) {
		
		readFromVO(fho);
	}

	/**
	 * Copies five fields from the value object; idOrdenTrabajo is not among them.
	 */
	private void readFromVO(FranjaHorariaOrdenVO fho) {

		this.id = fho.getId();
		this.diaSemana = fho.getDiaSemana();
		this.minutoInicio = fho.getMinutoInicio();
		this.horaInicio = fho.getHoraInicio();
		this.horaFin = fho.getHoraFin();
	}

	@Override
	public int describeContents() {

		return 0;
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
	public void writeToParcel(Parcel dest, int flags) {

		// id, diaSemana and minutoInicio are unboxed, so a null in any of them throws here; the
		// two hour strings may be null.
		dest.writeLong(this.id);
		dest.writeInt(this.diaSemana);
		dest.writeInt(this.minutoInicio );
		dest.writeString(this.horaInicio);
		dest.writeString(this.horaFin);
		dest.writeLong(this.idOrdenTrabajo);
	}

}
