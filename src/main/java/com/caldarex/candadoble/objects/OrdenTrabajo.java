/*
 * Represents a work order as a mutable bean that can be built from an OrdenTrabajoVO or sent
 * through a Parcel. Dates are held as Calendar objects. readFromVO wraps each Date from the VO and
 * keeps null as null. The parcel form carries each date as epoch milliseconds and the two enums as
 * ordinals. writeToParcel and readFromParcel share one fixed sequence of twenty values, so any new
 * field must be added to both at the same position. OrdenTrabajoApp and OrdenTrabajoSupervision
 * each embed one instance of this class.
 */
package com.caldarex.candadoble.objects;

import app.model.MaintenanceType;
import app.model.RequestStatus;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldarex.vo.estacionbase.OrdenTrabajoVO;

import java.util.ArrayList;
import java.util.Calendar;

public class OrdenTrabajo implements Parcelable {

    public static final Creator<OrdenTrabajo> CREATOR = new Creator<OrdenTrabajo>() {

        @Override
        public OrdenTrabajo createFromParcel(Parcel in) {
            return new OrdenTrabajo(in);
        }

        @Override
        public OrdenTrabajo[] newArray(int size) {
            return new OrdenTrabajo[size];
        }
    };

    protected String descripcion;
    protected RequestStatus estado;

    protected Calendar fechaFinTrabajo;
    protected Calendar fechaModificacion;
    protected Calendar fechaSolicitudAcceso;
    protected Calendar finValidez;
    private Long id;
    protected Long idComunidad;

    protected Long idEstacionBase;
    protected Long idTecnico;

    protected Calendar inicioValidez;
    protected String nombreComunidad;

    protected String nombreEstacionBase;
    protected String nombreTecnico;
    protected Long numOrden;
    protected String observTecnico;
    protected Integer prioridad;
    protected MaintenanceType tipoActividad;
    /**
     * Both lists start empty for the no-argument constructor. readFromParcel and readFromVO
     * replace them wholesale with the lists they obtain.
     */
    private ArrayList<Long> idsCandados = new ArrayList<Long>();
    private ArrayList<String> macsCandados = new ArrayList<String>();

    public OrdenTrabajo() {
    }

    public RequestStatus getEstado() {
        return this.estado;
    }

    public MaintenanceType getTipoActividad() {
        return this.tipoActividad;
    }

    public void setEstado(RequestStatus estado) {
        this.estado = estado;
    }

    public void setTipoActividad(MaintenanceType tipoActividad) {
        this.tipoActividad = tipoActividad;
    }


    public OrdenTrabajo(Parcel in) {
        readFromParcel(in);
    }

    public OrdenTrabajo(OrdenTrabajoVO ordenTrabajoVO) {
        readFromVO(ordenTrabajoVO);
    }

    /**
     * Each Calendar is recreated with Calendar.getInstance, so it takes the device's default time
     * zone and locale. Only the millisecond instant survives the round trip.
     */
    private void readFromParcel(Parcel in) {
        Long longTime;

        this.id = in.readLong();
        this.numOrden = in.readLong();

        // The ordinal written by writeToParcel is mapped back through MaintenanceType.fromOrdinal.
        // This ties the parcel layout to the declaration order of that enum's constants.
        this.tipoActividad = MaintenanceType.fromOrdinal(in.readInt());

        this.prioridad = in.readInt();
        this.descripcion = in.readString();

        // A date that was null when written arrives as 0. It becomes a Calendar at epoch
        // millisecond 0 rather than null, so a reader cannot tell an absent date from one set to
        // that instant.
        longTime = in.readLong();
        this.inicioValidez = Calendar.getInstance();
        this.inicioValidez.setTimeInMillis(longTime);

        longTime = in.readLong();
        this.fechaModificacion = Calendar.getInstance();
        this.fechaModificacion.setTimeInMillis(longTime);

        longTime = in.readLong();
        this.finValidez = Calendar.getInstance();
        this.finValidez.setTimeInMillis(longTime);

        // RequestStatus is decoded from its ordinal in the same way as tipoActividad, so its
        // constant order matters too.
        this.estado = RequestStatus.fromOrdinal(in.readInt());

        longTime = in.readLong();
        this.fechaSolicitudAcceso = Calendar.getInstance();
        this.fechaSolicitudAcceso.setTimeInMillis(longTime);

        longTime = in.readLong();
        this.fechaFinTrabajo = Calendar.getInstance();
        this.fechaFinTrabajo.setTimeInMillis(longTime);

        this.observTecnico = in.readString();

        this.idEstacionBase = in.readLong();
        this.nombreEstacionBase = in.readString();

        this.idTecnico = in.readLong();
        this.nombreTecnico = in.readString();

        this.idComunidad = in.readLong();
        this.nombreComunidad = in.readString();

        // readArrayList resolves element classes through the given loader. Long and String are
        // platform types, so the lists come back with the same elements in the same order.
        this.idsCandados = in.readArrayList(Long.class.getClassLoader());
        this.macsCandados = in.readArrayList(String.class.getClassLoader());
    }

    /**
     * Copies the scalar values directly and converts each java.util.Date into a new Calendar in
     * the default time zone. Unlike the parcel path, a null date stays null here.
     */
    private void readFromVO(OrdenTrabajoVO ordenTrabajoVO) {
        id = ordenTrabajoVO.getId();

        this.numOrden = ordenTrabajoVO.getNumOrden();

        this.tipoActividad = ordenTrabajoVO.getTipoActividad();

        this.prioridad = ordenTrabajoVO.getPrioridad();
        this.descripcion = ordenTrabajoVO.getDescripcion();

        if (ordenTrabajoVO.getInicioValidez() != null) {
            this.inicioValidez = Calendar.getInstance();
            this.inicioValidez.setTime(ordenTrabajoVO.getInicioValidez());
        } else {
            this.inicioValidez = null;
        }

        if (ordenTrabajoVO.getFechaModificacion() != null) {
            this.fechaModificacion = Calendar.getInstance();
            this.fechaModificacion.setTime(ordenTrabajoVO.getFechaModificacion());
        } else {
            this.fechaModificacion = null;
        }

        if (ordenTrabajoVO.getFinValidez() != null) {
            this.finValidez = Calendar.getInstance();
            this.finValidez.setTime(ordenTrabajoVO.getFinValidez());
        } else {
            this.finValidez = null;
        }

        this.estado = ordenTrabajoVO.getEstado();

        if (ordenTrabajoVO.getFechaSolicitudAcceso() != null) {
            this.fechaSolicitudAcceso = Calendar.getInstance();
            this.fechaSolicitudAcceso.setTime(ordenTrabajoVO.getFechaSolicitudAcceso());
        } else {
            this.fechaSolicitudAcceso = null;
        }

        if (ordenTrabajoVO.getFechaFinTrabajo() != null) {
            this.fechaFinTrabajo = Calendar.getInstance();
            this.fechaFinTrabajo.setTime(ordenTrabajoVO.getFechaFinTrabajo());
        } else {
            this.fechaFinTrabajo = null;
        }

        this.observTecnico = ordenTrabajoVO.getObservTecnico();

        this.idEstacionBase = ordenTrabajoVO.getIdEstacionBase();
        this.nombreEstacionBase = ordenTrabajoVO.getNombreEstacionBase();

        this.idTecnico = ordenTrabajoVO.getIdTecnico();
        this.nombreTecnico = ordenTrabajoVO.getNombreTecnico();

        this.idComunidad = ordenTrabajoVO.getIdComunidad();
        this.nombreComunidad = ordenTrabajoVO.getNombreComunidad();

        // Both lists are assigned exactly as the VO getters return them, with no null check and no
        // element conversion.
        this.idsCandados = ordenTrabajoVO.getIdsCandados();
        this.macsCandados = ordenTrabajoVO.getMacsCandados();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescripcion() {
        return this.descripcion;
    }

    /**
     * Returns the held Calendar itself, so changing it through the caller changes this order's
     * date.
     */
    public Calendar getFechaFinTrabajo() {
        return this.fechaFinTrabajo;
    }

    public Calendar getFechaModificacion() {
        return this.fechaModificacion;
    }

    public Calendar getFechaSolicitudAcceso() {
        return this.fechaSolicitudAcceso;
    }

    public Calendar getFinValidez() {
        return this.finValidez;
    }

    public Long getId() {
        return this.id;
    }

    public Long getIdComunidad() {
        return this.idComunidad;
    }

    public Long getIdEstacionBase() {
        return this.idEstacionBase;
    }

    public Long getIdTecnico() {
        return this.idTecnico;
    }

    /**
     * Returns the live list, so adding or removing ids here changes what writeToParcel sends.
     */
    public ArrayList<Long> getIdsCandados() {
        return this.idsCandados;
    }

    public Calendar getInicioValidez() {
        return this.inicioValidez;
    }

    public ArrayList<String> getMacsCandados() {
        return this.macsCandados;
    }

    public String getNombreComunidad() {
        return this.nombreComunidad;
    }

    public String getNombreEstacionBase() {
        return this.nombreEstacionBase;
    }

    public String getNombreTecnico() {
        return this.nombreTecnico;
    }

    public Long getNumOrden() {
        return this.numOrden;
    }

    public String getObservTecnico() {
        return this.observTecnico;
    }

    public Integer getPrioridad() {
        return this.prioridad;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setFechaFinTrabajo(Calendar fechaFinTrabajo) {
        this.fechaFinTrabajo = fechaFinTrabajo;
    }

    public void setFechaModificacion(Calendar fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }

    public void setFechaSolicitudAcceso(Calendar fechaSolicitudAcceso) {
        this.fechaSolicitudAcceso = fechaSolicitudAcceso;
    }

    public void setFinValidez(Calendar finValidez) {
        this.finValidez = finValidez;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdComunidad(Long idComunidad) {
        this.idComunidad = idComunidad;
    }

    public void setIdEstacionBase(Long idEstacionBase) {
        this.idEstacionBase = idEstacionBase;
    }

    public void setIdTecnico(Long idTecnico) {
        this.idTecnico = idTecnico;
    }

    public void setIdsCandados(ArrayList<Long> idsCandados) {
        this.idsCandados = idsCandados;
    }

    public void setInicioValidez(Calendar inicioValidez) {
        this.inicioValidez = inicioValidez;
    }

    public void setMacsCandados(ArrayList<String> macsCandados) {
        this.macsCandados = macsCandados;
    }

    public void setNombreComunidad(String nombreComunidad) {
        this.nombreComunidad = nombreComunidad;
    }

    public void setNombreEstacionBase(String nombreEstacionBase) {
        this.nombreEstacionBase = nombreEstacionBase;
    }

    public void setNombreTecnico(String nombreTecnico) {
        this.nombreTecnico = nombreTecnico;
    }

    public void setNumOrden(Long numOrden) {
        this.numOrden = numOrden;
    }

    public void setObservTecnico(String observTecnico) {
        this.observTecnico = observTecnico;
    }

    public void setPrioridad(Integer prioridad) {
        this.prioridad = prioridad;
    }

    /**
     * Writes the values in the order readFromParcel expects. id, numOrden, prioridad and the three
     * other Long ids must be non-null, because writeLong and writeInt unbox them. Both enums must
     * also be non-null, because ordinal() is called on them. A null date is written as 0 instead
     * of failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(numOrden);

        dest.writeInt(tipoActividad.ordinal());

        dest.writeInt(prioridad);
        dest.writeString(descripcion);
        dest.writeLong(inicioValidez != null ? inicioValidez.getTimeInMillis() : 0);
        dest.writeLong(fechaModificacion != null ? fechaModificacion.getTimeInMillis() : 0);
        dest.writeLong(finValidez != null ? finValidez.getTimeInMillis() : 0);
        dest.writeInt(estado.ordinal());

        dest.writeLong(fechaSolicitudAcceso != null ? fechaSolicitudAcceso.getTimeInMillis() : 0);
        dest.writeLong(fechaFinTrabajo != null ? fechaFinTrabajo.getTimeInMillis() : 0);
        dest.writeString(observTecnico);

        dest.writeLong(idEstacionBase);
        dest.writeString(nombreEstacionBase);

        dest.writeLong(idTecnico);
        dest.writeString(nombreTecnico);

        dest.writeLong(idComunidad);
        dest.writeString(nombreComunidad);

        // writeList encodes each element with writeValue, so Long and String elements round-trip.
        // A null list is written as a marker that readArrayList reads back as null.
        dest.writeList(idsCandados);
        dest.writeList(macsCandados);
    }

}
