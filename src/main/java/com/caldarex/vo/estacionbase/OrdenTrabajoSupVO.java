/*
 * Serializable bundle of an OrdenTrabajoVO with its CandadoVO list; the list starts empty and is
 * stored and returned by reference, not copied.
 */
package com.caldarex.vo.estacionbase;

import java.io.Serializable;
import java.util.ArrayList;

public class OrdenTrabajoSupVO implements Serializable{
    private OrdenTrabajoVO ordenTrabajoVO;
    private ArrayList<CandadoVO> candados = new ArrayList<>();

    public OrdenTrabajoSupVO() {
    }

    public ArrayList<CandadoVO> getCandados() {
        return candados;
    }

    public OrdenTrabajoVO getOrdenTrabajoVO() {
        return ordenTrabajoVO;
    }

    public void setCandados(ArrayList<CandadoVO> candados) {
        this.candados = candados;
    }

    public void setOrdenTrabajoVO(OrdenTrabajoVO ordenTrabajoVO) {
        this.ordenTrabajoVO = ordenTrabajoVO;
    }
}
