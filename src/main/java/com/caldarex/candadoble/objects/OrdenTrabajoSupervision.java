/*
 * Pairs an OrdenTrabajo with a list of CandadoVO records and carries both through a Parcel. When
 * built from an OrdenTrabajoSupVO, it converts the nested OrdenTrabajoVO into an OrdenTrabajo. It
 * keeps the candados list exactly as the VO returns it. The parcel form writes the order with
 * writeValue and the list with writeList, and reads them back in that order.
 */
package com.caldarex.candadoble.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoSupVO;

import java.util.ArrayList;

public class OrdenTrabajoSupervision implements Parcelable {
    public static final Creator<OrdenTrabajoSupervision> CREATOR = new Creator<OrdenTrabajoSupervision>() {

        @Override
        public OrdenTrabajoSupervision createFromParcel(Parcel in) {
            return new OrdenTrabajoSupervision(in);
        }

        @Override
        public OrdenTrabajoSupervision[] newArray(int size) {
            return new OrdenTrabajoSupervision[size];
        }
    };
    private ArrayList<CandadoVO> candados = new ArrayList<CandadoVO>();
    private OrdenTrabajo ordenTrabajo;

    public OrdenTrabajoSupervision() {
    }

    public OrdenTrabajoSupervision(Parcel in) {
        readFromParcel(in);
    }

    public OrdenTrabajoSupervision(OrdenTrabajoSupVO ordenTrabajoSup) {
        readFromVO(ordenTrabajoSup);
    }

    private void readFromParcel(Parcel in) {
        ordenTrabajo = (OrdenTrabajo) in.readValue(OrdenTrabajo.class.getClassLoader());
        candados = in.readArrayList(Candado.class.getClassLoader());
    }

    /**
     * Unlike OrdenTrabajoApp, the list is not converted element by element. The VO's list object
     * is assigned directly.
     */
    private void readFromVO(OrdenTrabajoSupVO ordenTrabajoVO) {
        ordenTrabajo = new OrdenTrabajo(ordenTrabajoVO.getOrdenTrabajoVO());
        candados = ordenTrabajoVO.getCandados();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<CandadoVO> getCandados() {
        return candados;
    }

    public OrdenTrabajo getOrdenTrabajo() {
        return ordenTrabajo;
    }

    public void setCandados(ArrayList<CandadoVO> candados) {
        this.candados = candados;
    }

    public void setOrdenTrabajo(OrdenTrabajo ordenTrabajo) {
        this.ordenTrabajo = ordenTrabajo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CandadoVO elements go through writeValue, so they must be a type that Parcel can encode,
        // such as Parcelable or Serializable.
        dest.writeValue(ordenTrabajo);
        dest.writeList(candados);
    }

}
