/*
 * Models one lock: its open state, type, battery level and quality, base station, dates, product
 * and firmware strings, and four counters. It can be filled from a CandadoVO, which copies every
 * field, or flattened into an Android Parcel and rebuilt from one. writeToParcel and
 * readFromParcel must keep the same field order and encodings, because a Parcel is read back by
 * position. Enum fields travel as ordinal numbers, and the nullable fields travel through
 * writeValue so that null survives the round trip.
 */
package com.caldarex.candadoble.objects;

import app.model.OpenStatus;
import app.model.LockType;
import app.model.Quality;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldarex.vo.estacionbase.CandadoVO;

import java.util.Date;

public class Candado implements Parcelable {

    private Long id;
    private OpenStatus estadoCerradura;
    private String nombre;
    private String mac;
    private LockType tipoEquipo;
    private Integer nivelBateria;
    private Quality estadoBateria;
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

    /**
     * Leaves every field null. Set id, estadoCerradura, tipoEquipo and idEstacionBase before
     * calling writeToParcel, which unboxes or dereferences them.
     */
    public Candado(){
    }

    /**
     * Called by CREATOR; the Parcel must be positioned at data that writeToParcel wrote.
     */
    public Candado(Parcel in){
        readFromParcel(in);
    }

    /**
     * Values are taken exactly as the VO returns them, with no null checks or conversion.
     */
    public Candado(CandadoVO candadoVO){
        readFromVO(candadoVO);
    }

    /**
     * Method to save Candado instance if it is Parcelable
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong unboxes id, so a null id throws NullPointerException here, and the reader
        // expects a raw long in this first slot.
        dest.writeLong(id);
        // Stored as its ordinal, so the reader maps it back by position. Adding or reordering
        // OpenStatus constants changes which constant a given number means, and a null value
        // throws here.
        dest.writeInt(estadoCerradura.ordinal());
        dest.writeString(nombre);
        dest.writeString(mac);
        dest.writeInt(tipoEquipo.ordinal());
        // writeValue tags the value with its type, so a null Integer comes back as null rather
        // than 0.
        dest.writeValue(nivelBateria);
        // The ordinal is written as a boxed Integer, or as null when no battery quality is set;
        // readFromParcel turns it back into a constant with Quality.values().
        dest.writeValue(estadoBateria == null ? null : estadoBateria.ordinal());
        // Unboxed like id, so idEstacionBase must be non-null when writing.
        dest.writeLong(idEstacionBase);
        // A Date goes through writeValue as a Serializable object, and null is written as a null
        // marker.
        dest.writeValue(fechaEstado == null ? null : fechaEstado);
        dest.writeValue(fechaUltimoLog == null ? null : fechaUltimoLog);
        dest.writeValue(fechaUltimoSabotaje == null ? null : fechaUltimoSabotaje);
        // Strings and Integers from here on use writeValue rather than writeString or writeInt, so
        // each is type-tagged and must be read back with readValue.
        dest.writeValue(codProducto == null ? null : codProducto);
        dest.writeValue(versionFW == null ? null : versionFW);
        dest.writeValue(indiceAcceso == null ? null : indiceAcceso);
        dest.writeValue(indiceSabotaje == null ? null : indiceSabotaje);
        dest.writeValue(indiceLogAcceso == null ? null : indiceLogAcceso);
        dest.writeValue(indiceLogSabotaje == null ? null : indiceLogSabotaje);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Method to extract Candado data from a Parcel
     * @param in Parcel from where to extract Candado data.
     */
    private void readFromParcel(Parcel in){
        // Reads in exactly the order writeToParcel writes. A field added to one method must be
        // added at the same position in the other, or every later field is misread.
        id = in.readLong();
        estadoCerradura = OpenStatus.fromOrdinal(in.readInt());
        nombre = in.readString();
        mac = in.readString();
        tipoEquipo = LockType.fromOrdinal(in.readInt());
        // readValue returns the tagged object, or null when null was written.
        nivelBateria = (Integer) in.readValue(Integer.class.getClassLoader());
        // Read as Object so that a null marker is allowed, then unboxed by the (int) cast below.
        Object estadoBateriaOrdinal = in.readValue(Object.class.getClassLoader());
        // A stored 2, for example, selects Quality.values()[2], the third declared constant; a
        // number outside the enum's range throws ArrayIndexOutOfBoundsException.
        estadoBateria = (estadoBateriaOrdinal == null) ? null : Quality.values()[(int) estadoBateriaOrdinal];
        idEstacionBase = in.readLong();
        // Comes back as a Date or as null, matching what writeValue stored.
        Object fechaEstadoObj = in.readValue(Object.class.getClassLoader());
        fechaEstado = (fechaEstadoObj == null) ? null : (Date) fechaEstadoObj;
        Object fechaUltimoLogObj = in.readValue(Long.class.getClassLoader());
        fechaUltimoLog = (fechaUltimoLogObj == null) ? null : (Date) fechaUltimoLogObj;
        Object fechaUltimoSabotajeObj = in.readValue(Long.class.getClassLoader());
        fechaUltimoSabotaje = (fechaUltimoSabotajeObj == null) ? null : (Date) fechaUltimoSabotajeObj;
        codProducto = (String) in.readValue(String.class.getClassLoader());
        versionFW = (String) in.readValue(String.class.getClassLoader());
        indiceAcceso = (Integer) in.readValue(Integer.class.getClassLoader());
        indiceSabotaje = (Integer) in.readValue(Integer.class.getClassLoader());
        indiceLogAcceso = (Integer) in.readValue(Integer.class.getClassLoader());
        indiceLogSabotaje = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Method to get Candado data from a CandadoVO
     * @param candadoVO from where to get Candado data.
     */
    private void readFromVO(CandadoVO candadoVO){
        // Enum fields come straight from the VO's typed getters, so no ordinal conversion happens
        // on this path.
        id = candadoVO.getId();
        estadoCerradura = candadoVO.getEstadoCerradura();
        nombre = candadoVO.getNombre();
        mac = candadoVO.getMac();
        tipoEquipo = candadoVO.getTipoEquipo();
        nivelBateria = candadoVO.getNivelBateria();
        estadoBateria = candadoVO.getEstadoBateria();
        idEstacionBase = candadoVO.getIdEstacionBase();
        fechaEstado = candadoVO.getFechaEstado();
        fechaUltimoLog = candadoVO.getFechaUltimoLog();
        fechaUltimoSabotaje = candadoVO.getFechaUltimoSabotaje();
        codProducto = candadoVO.getCodProducto();
        versionFW = candadoVO.getVersionFW();
        indiceAcceso = candadoVO.getIndiceAcceso();
        indiceSabotaje = candadoVO.getIndiceSabotaje();
        indiceLogAcceso = candadoVO.getIndiceLogAcceso();
        indiceLogSabotaje = candadoVO.getIndiceLogSabotaje();
    }

    public Long getId(){
        return id;
    }

    public OpenStatus getEstadoCerradura(){
        return estadoCerradura;
    }

    public String getNombre(){
        return nombre;
    }

    public String getMac(){
        return mac;
    }

    public LockType getTipoEquipo(){
        return tipoEquipo;
    }

    public Integer getNivelBateria(){
        return nivelBateria;
    }

    public Quality getEstadoBateria(){
        return estadoBateria;
    }

    public Long getIdEstacionBase() { return idEstacionBase; }

    public Date getFechaEstado() { return fechaEstado; }

    public Date getFechaUltimoLog() { return fechaUltimoLog; }

    public Date getFechaUltimoSabotaje() { return fechaUltimoSabotaje; }

    public String getCodProducto() { return codProducto; }

    public String getVersionFW() { return versionFW; }

    public Integer getIndiceAcceso() { return indiceAcceso; }

    public Integer getIndiceSabotaje() { return indiceSabotaje; }

    public Integer getIndiceLogAcceso() { return indiceLogAcceso; }

    public Integer getIndiceLogSabotaje() { return indiceLogSabotaje; }

    public void setId(Long id){
        this.id = id;
    }

    public void setEstadoCerradura(OpenStatus estadoCerradura){
        this.estadoCerradura = estadoCerradura;
    }

    public void setNombre(String nombre){
        this.nombre = nombre;
    }

    public void setMac(String mac){
        this.mac = mac;
    }

    public void setTipoEquipo(LockType tipoEquipo){
        this.tipoEquipo = tipoEquipo;
    }

    public void setNivelBateria(Integer nivelBateria){
        this.nivelBateria = nivelBateria;
    }

    public void setEstadoBateria(Quality estadoBateria){
        this.estadoBateria = estadoBateria;
    }

    public void setIdEstacionBase(Long idEstacionBase) { this.idEstacionBase = idEstacionBase; }

    public void setFechaEstado(Date fechaEstado) { this.fechaEstado = fechaEstado; }

    public void setFechaUltimoLog(Date fechaUltimoLog) { this.fechaUltimoLog = fechaUltimoLog; }

    public void setFechaUltimoSabotaje(Date fechaUltimoSabotaje) { this.fechaUltimoSabotaje = fechaUltimoSabotaje; }

    public void setCodProducto(String codProducto) { this.codProducto = codProducto; }

    public void setVersionFW(String versionFW) { this.versionFW = versionFW; }

    public void setIndiceAcceso(Integer indiceAcceso) { this.indiceAcceso = indiceAcceso; }

    public void setIndiceSabotaje(Integer indiceSabotaje) { this.indiceSabotaje = indiceSabotaje; }

    public void setIndiceLogAcceso(Integer indiceLogAcceso) { this.indiceLogAcceso = indiceLogAcceso; }

    public void setIndiceLogSabotaje(Integer indiceLogSabotaje) { this.indiceLogSabotaje = indiceLogSabotaje; }

    /**
     * Method to support parcelable pattern
     * Method to generate a new instance of a Candado its creator.
     */
    public static final Creator<Candado> CREATOR = new Creator<Candado>() {
        @Override
        public Candado createFromParcel(Parcel source) {
            return new Candado(source);
        }

        @Override
        public Candado[] newArray(int size) {
            // Elements of the returned array start as null.
            return new Candado[size];
        }
    };
}
