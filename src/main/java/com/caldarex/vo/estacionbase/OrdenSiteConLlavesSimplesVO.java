/*
 * Serializable holder pairing a site id and an order number with a list of LlaveVirtualSimpleVO,
 * exposed through plain getters and setters.
 */
package com.caldarex.vo.estacionbase;

import java.io.Serializable;
import java.util.ArrayList;

public class OrdenSiteConLlavesSimplesVO implements Serializable {
    /**
     * These primitive fields default to 0, while llaves starts null until setLlaves is called.
     */
    protected long idSite;
    protected long numOrden;
    protected ArrayList<LlaveVirtualSimpleVO> llaves;

    public long getIdSite() {
        return idSite;
    }

    public ArrayList<LlaveVirtualSimpleVO> getLlaves() {
        return llaves;
    }

    public long getNumOrden() {
        return numOrden;
    }

    public void setIdSite(long idSite) {
        this.idSite = idSite;
    }

    public void setLlaves(ArrayList<LlaveVirtualSimpleVO> llaves) {
        this.llaves = llaves;
    }

    public void setNumOrden(long numOrden) {
        this.numOrden = numOrden;
    }

    public OrdenSiteConLlavesSimplesVO() {
    }

}
