/*
 * Serializable bundle of an OrdenTrabajoVO with its EstacionBaseCandadosVO entries and its
 * FranjaHorariaOrdenVO time slots.
 */
package com.caldarex.vo.estacionbase;

import java.io.Serializable;
import java.util.ArrayList;

public class OrdenTrabajoAppVO implements Serializable{
    private OrdenTrabajoVO ordenTrabajoVO;
    /**
     * Both lists start empty, so the getters return non-null values by default. Setters replace
     * the list reference without copying, and getters return the live list.
     */
    private ArrayList<EstacionBaseCandadosVO> candados = new ArrayList<>();
    protected ArrayList<FranjaHorariaOrdenVO> horarios = new ArrayList<>();
    
    public OrdenTrabajoAppVO() {
    }

    public ArrayList<EstacionBaseCandadosVO> getCandados() {
        return candados;
    }

    public ArrayList<FranjaHorariaOrdenVO> getHorarios() {
        return horarios;
    }

    public OrdenTrabajoVO getOrdenTrabajoVO() {
        return ordenTrabajoVO;
    }

    public void setCandados(ArrayList<EstacionBaseCandadosVO> candados) {
        this.candados = candados;
    }

    public void setHorarios(ArrayList<FranjaHorariaOrdenVO> horarios) {
        this.horarios = horarios;
    }

    public void setOrdenTrabajoVO(OrdenTrabajoVO ordenTrabajoVO) {
        this.ordenTrabajoVO = ordenTrabajoVO;
    }
}
