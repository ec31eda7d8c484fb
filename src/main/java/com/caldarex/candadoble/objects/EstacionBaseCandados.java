package com.caldarex.candadoble.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;

import java.util.ArrayList;

/**
 * A base station with its locks, passable through a Parcel. The list is created on construction,
 * so it is never null unless setCandados(null) is called.
 */
public class EstacionBaseCandados implements Parcelable {

    protected Long idEstacionBase;
    protected String nombreEstacionBase;
    protected double latitud;
    protected double longitud;
    protected ArrayList<Candado>  candados = new ArrayList<>();

    public EstacionBaseCandados(){ }

    public EstacionBaseCandados(Parcel in){
        readFromParcel(in);
    }

    public EstacionBaseCandados(EstacionBaseCandadosVO estacionBaseCandadosVO){
        readFromVO(estacionBaseCandadosVO);
    }

    /**
     * Method to save EstacionBaseCandados instance if it is Parcelable
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // idEstacionBase is unboxed, so it must be non-null before writing.
        dest.writeLong(idEstacionBase);
        dest.writeString(nombreEstacionBase);
        dest.writeDouble(latitud);
        dest.writeDouble(longitud);
        // Each Candado is written as a Parcelable together with its class name. The reader needs
        // Candado's class loader to rebuild the elements.
        dest.writeList(candados);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Method to extract EstacionBaseCandados data from a Parcel
     * @param in Parcel from where to extract EstacionBaseCandados data.
     */
    private void readFromParcel(Parcel in){
        idEstacionBase = in.readLong();
        nombreEstacionBase = in.readString();
        latitud = in.readDouble();
        longitud = in.readDouble();
        // This replaces the list created by the field initializer. A null list written earlier is
        // read back as null.
        candados = in.readArrayList(Candado.class.getClassLoader());
    }

    /**
     * Method to get EstacionBaseCandados data from a EstacionBaseCandadosVO
     * @param estacionBaseCandadosVO from where to get EstacionBaseCandados data.
     */
    private void readFromVO(EstacionBaseCandadosVO estacionBaseCandadosVO){
        idEstacionBase = estacionBaseCandadosVO.getIdEstacionBase();
        nombreEstacionBase = estacionBaseCandadosVO.getNombreEstacionBase();
        latitud = estacionBaseCandadosVO.getLatitud();
        longitud = estacionBaseCandadosVO.getLongitud();
        for(CandadoVO candadoVO : estacionBaseCandadosVO.getCandados()){
            Candado candado = new Candado(candadoVO);
            candados.add(candado);
        }
    }

    public Long getIdEstacionBase() { return idEstacionBase; }
    public String getNombreEstacionBase() { return nombreEstacionBase; }
    public double getLatitud() { return latitud; }
    public double getLongitud() { return longitud; }
    /**
     * Returns the live list, so changes made by a caller alter this object.
     */
    public ArrayList<Candado> getCandados() { return candados; }

    public void setIdEstacionBase(Long idEstacionBase) { this.idEstacionBase = idEstacionBase; }
    public void setNombreEstacionBase(String nombreEstacionBase) { this.nombreEstacionBase = nombreEstacionBase; }
    public void setLatitud(double latitud) { this.latitud = latitud; }
    public void setLongitud(double longitud) { this.longitud = longitud; }
    public void setCandados(ArrayList<Candado> candados) { this.candados = candados; }

    /**
     * Method to support parcelable pattern
     * Method to generate a new instance of a EstacionBaseCandados its creator.
     */
    public static final Creator<EstacionBaseCandados> CREATOR = new Creator<EstacionBaseCandados>() {
        @Override
        public EstacionBaseCandados createFromParcel(Parcel source) {
            return new EstacionBaseCandados(source);
        }

        @Override
        public EstacionBaseCandados[] newArray(int size) {
            return new EstacionBaseCandados[size];
        }
    };
}
