/*
 * Holds the values of a NotificacionAccesoVO as a mutable bean that can be passed between Android
 * components inside a Parcel. An instance is filled either from the VO, by copying all nine
 * values, or from a Parcel written by writeToParcel. readFromParcel must consume values in exactly
 * the order that writeToParcel produces them: two longs, a string, the timestamp value, an int,
 * two strings and two ints.
 */
package com.caldarex.candadoble.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldarex.vo.estacionbase.NotificacionAccesoVO;
import com.caldarex.vo.estacionbase.TimestampNotificacionVO;

public class Notificacion implements Parcelable {

    private static final ClassLoader classLoader = null;

    /**
     * Rebuilds instances through the Parcel constructor. newArray only allocates an array of the
     * requested size, with every slot null.
     */
    public static final Creator<Notificacion> CREATOR = new Creator<Notificacion>() {

        @Override
        public Notificacion createFromParcel(Parcel in) {
            return new Notificacion(in);
        }

        @Override
        public Notificacion[] newArray(int size) {
            return new Notificacion[size];
        }
    };

    private String codigoProducto;
    private String evento;

    private Long idCandado;
    private Long idOrdenTrabajo;

    private Integer indice;
    private Integer indiceLog;

    private Integer nivelBateria;

    private TimestampNotificacionVO timestampNotificacionVO;

    private String versionFirmware;

    public Notificacion() {
    }

    public Notificacion(Parcel in) {
        readFromParcel(in);
    }

    public Notificacion(NotificacionAccesoVO notificacionAccesoVO) {
        readFromNotificacion(notificacionAccesoVO);
    }

    /**
     * Assigns each getter's result directly, with no null checks or conversions. A null VO
     * argument throws NullPointerException at the first getter call.
     */
    private void readFromNotificacion(NotificacionAccesoVO notificacionAccesoVO) {
        this.idOrdenTrabajo = notificacionAccesoVO.getIdOrdenTrabajo();
        this.idCandado = notificacionAccesoVO.getIdCandado();
        this.evento = notificacionAccesoVO.getEvento();
        this.timestampNotificacionVO = notificacionAccesoVO.getTimestampNotificacionVO();
        this.nivelBateria = notificacionAccesoVO.getNivelBateria();
        this.codigoProducto = notificacionAccesoVO.getCodigoProducto();
        this.versionFirmware = notificacionAccesoVO.getVersionFirmware();
        this.indice = notificacionAccesoVO.getIndice();
        this.indiceLog = notificacionAccesoVO.getIndiceLog();
    }

    private void readFromParcel(Parcel in) {

        // The read order mirrors writeToParcel field for field, so reordering one method without
        // the other shifts every later value. The Long and Integer fields are rebuilt from
        // primitives, so they are never null after a parcel round trip.
        this.idOrdenTrabajo = in.readLong();
        this.idCandado = in.readLong();
        this.evento = in.readString();
        // The timestamp is stored with writeValue, so readValue returns whatever type was written.
        // The cast assumes a TimestampNotificacionVO or null.
        this.timestampNotificacionVO = (TimestampNotificacionVO) in.readValue(classLoader);
        this.nivelBateria = in.readInt();

        this.codigoProducto = in.readString();
        this.versionFirmware = in.readString();
        this.indice = in.readInt();
        this.indiceLog = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCodigoProducto() {
        return this.codigoProducto;
    }

    public String getEvento() {
        return this.evento;
    }

    public Long getIdCandado() {
        return this.idCandado;
    }

    public Long getIdOrdenTrabajo() {
        return this.idOrdenTrabajo;
    }

    public Integer getIndice() {
        return this.indice;
    }

    public Integer getIndiceLog() {
        return this.indiceLog;
    }

    public Integer getNivelBateria() {
        return this.nivelBateria;
    }

    public TimestampNotificacionVO getTimestampNotificacionVO() {
        return this.timestampNotificacionVO;
    }

    public String getVersionFirmware() {
        return this.versionFirmware;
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

    public void setIdOrdenTrabajo(Long idordentrabajo) {
        this.idOrdenTrabajo = idordentrabajo;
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

    /**
     * writeLong and writeInt unbox idOrdenTrabajo, idCandado, nivelBateria, indice and indiceLog.
     * Each of them must be set before parcelling, or a NullPointerException is thrown. The strings
     * may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(idOrdenTrabajo);
        dest.writeLong(idCandado);
        dest.writeString(evento);
        // writeValue only accepts types that Parcel can encode, such as Parcelable or Serializable
        // objects, so the timestamp object must be one of these.
        dest.writeValue(timestampNotificacionVO);
        dest.writeInt(nivelBateria);

        dest.writeString(codigoProducto);
        dest.writeString(versionFirmware);
        dest.writeInt(indice);
        dest.writeInt(indiceLog);
    }

}
