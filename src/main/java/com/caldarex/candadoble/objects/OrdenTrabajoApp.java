/*
 * Groups an OrdenTrabajo with a list of EstacionBaseCandados and a list of FranjaHorariaOrden. It
 * can be built from an OrdenTrabajoAppVO or carried through a Parcel. The VO path converts every
 * nested VO into its counterpart class and appends it to the matching list. The parcel path writes
 * the order with writeValue and both lists with writeList, then reads them back in that same
 * sequence.
 */
package com.caldarex.candadoble.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.FranjaHorariaOrdenVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;

import java.util.ArrayList;

public class OrdenTrabajoApp implements Parcelable {

    public static final Creator<OrdenTrabajoApp> CREATOR = new Creator<OrdenTrabajoApp>() {

        @Override
        public OrdenTrabajoApp createFromParcel(Parcel in) {
            return new OrdenTrabajoApp(in);
        }

        @Override
        public OrdenTrabajoApp[] newArray(int size) {
            return new OrdenTrabajoApp[size];
        }
    };
    /**
     * Both lists are initialized empty so readFromVO can append to them directly. readFromParcel
     * replaces them instead.
     */
    private ArrayList<EstacionBaseCandados> candados = new ArrayList<EstacionBaseCandados>();
    private ArrayList<FranjaHorariaOrden> horarios = new ArrayList<FranjaHorariaOrden>();
    private OrdenTrabajo ordenTrabajo;

    public OrdenTrabajoApp() {
    }

    public OrdenTrabajoApp(Parcel in) {
        readFromParcel(in);
    }

    public OrdenTrabajoApp(OrdenTrabajoAppVO ordenTrabajoAppVO) {
        readFromVO(ordenTrabajoAppVO);
    }

    private void readFromParcel(Parcel in) {
        // readValue needs OrdenTrabajo's class loader to locate its CREATOR. The list elements are
        // resolved the same way through their own classes' loaders.
        ordenTrabajo = (OrdenTrabajo) in.readValue(OrdenTrabajo.class.getClassLoader());
        candados = in.readArrayList(EstacionBaseCandados.class.getClassLoader());
        horarios = in.readArrayList(FranjaHorariaOrden.class.getClassLoader());
    }

    /**
     * Appends to the existing lists rather than replacing them. The constructor calls it only on
     * fresh, empty lists. A null list from either VO getter throws NullPointerException in its
     * loop.
     */
    private void readFromVO(OrdenTrabajoAppVO ordenTrabajoAppVO) {
        ordenTrabajo = new OrdenTrabajo(ordenTrabajoAppVO.getOrdenTrabajoVO());
        for (EstacionBaseCandadosVO estacionBaseCandadosVO : ordenTrabajoAppVO.getCandados()) {
            EstacionBaseCandados estacionBaseCandados = new EstacionBaseCandados(estacionBaseCandadosVO);
            candados.add(estacionBaseCandados);
        }

        for (FranjaHorariaOrdenVO franjaHorariaOrdenVO : ordenTrabajoAppVO.getHorarios()) {
            FranjaHorariaOrden franjaHorariaOrden = new FranjaHorariaOrden(franjaHorariaOrdenVO);
            horarios.add(franjaHorariaOrden);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<EstacionBaseCandados> getCandados() {
        return candados;
    }

    public ArrayList<FranjaHorariaOrden> getHorarios() {
        return horarios;
    }

    public OrdenTrabajo getOrdenTrabajo() {
        return ordenTrabajo;
    }

    public void setCandados(ArrayList<EstacionBaseCandados> candados) {
        this.candados = candados;
    }

    public void setHorarios(ArrayList<FranjaHorariaOrden> horarios) {
        this.horarios = horarios;
    }

    public void setOrdenTrabajo(OrdenTrabajo ordenTrabajo) {
        this.ordenTrabajo = ordenTrabajo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with readFromParcel: the order first, then candados, then horarios.
        // Each list element must be a type that writeValue can encode.
        dest.writeValue(ordenTrabajo);
        dest.writeList(candados);
        dest.writeList(horarios);
    }

}
