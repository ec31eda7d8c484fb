/*
 * Serializable, mutable work order record whose identity is its id, since equals and hashCode look
 * at id alone. copy overwrites this object from another order: it fills this object's own lock
 * lists with the source's elements, shares the source's Date references and leaves several fields
 * unchanged. The lock id list and the lock MAC list are independent and grow through addIdCandado
 * and addMacCandado. The other members are plain getters and setters.
 */
package com.caldarex.vo.estacionbase;

import app.model.MaintenanceType;
import app.model.RequestStatus;

import types.RegistryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class OrdenTrabajoVO implements Serializable {

    /**
     * Length limits for observations and description. setDescripcion and setObservTecnico accept
     * strings of any length, so the limit is not applied within this class.
     */
    public static final int LEN_OBSERVACIONES = 100;
    public static final int LEN_DESCRIPCION = 100;

    protected Long id;
    protected Long idEstacionBase;
    protected String nombreEstacionBase;
    protected Long numOrden;
    protected Long idComunidad;
    protected String nombreComunidad;
    protected MaintenanceType tipoActividad;
    protected Integer prioridad;
    protected String descripcion;
    protected Date inicioValidez;
    protected Date finValidez;
    protected RequestStatus estado;
    protected RegistryType tipoRegistro;

    protected Long idTecnico;
    protected String nombreTecnico;
    protected Date fechaSolicitudAcceso;
    protected Date fechaAlta;
    protected Date fechaModificacion;
    protected Date fechaBaja;
    protected Date fechaFinTrabajo;
    protected String observTecnico;
    protected String descZonaHoaria;

    /**
     * Both lists start empty, so the add methods work on a fresh object. Nothing keeps the id and
     * MAC lists the same length or in matching order, and duplicates are accepted.
     */
    protected ArrayList<Long> idsCandados = new ArrayList<>();
    protected ArrayList<String> macsCandados = new ArrayList<>();


    public OrdenTrabajoVO() {
    }

    public RequestStatus getEstado() {
        return estado;
    }

    public MaintenanceType getTipoActividad() {
        return tipoActividad;
    }

    public RegistryType getTipoRegistro() {
        return tipoRegistro;
    }

    public void setEstado(RequestStatus estado) {
        this.estado = estado;
    }

    public void setTipoActividad(MaintenanceType tipoActividad) {
        this.tipoActividad = tipoActividad;
    }

    public void setTipoRegistro(RegistryType tipoRegistro) {
        this.tipoRegistro = tipoRegistro;
    }

    /**
     * Appends to whatever list is currently held, including one passed to setIdsCandados; after
     * setIdsCandados(null) this throws NullPointerException.
     */
    public void addIdCandado(Long idCandado) {
        idsCandados.add(idCandado);
    }
      public void addMacCandado(String macCandado) {
        macsCandados.add(macCandado);
    }
    
    /**
     * Copies fields from copy, which must be non-null; idComunidad, nombreComunidad, tipoRegistro,
     * fechaAlta, fechaBaja and descZonaHoaria keep their current values.
     */
    public void copy(OrdenTrabajoVO copy) {
        id = copy.getId();
        numOrden = copy.getNumOrden();
        tipoActividad = copy.getTipoActividad();
        prioridad = copy.getPrioridad();
        descripcion = copy.getDescripcion();
        inicioValidez = copy.getInicioValidez();
        finValidez = copy.getFinValidez();
        estado = copy.getEstado();
        fechaSolicitudAcceso = copy.getFechaSolicitudAcceso();
        fechaModificacion = copy.getFechaModificacion();
        fechaFinTrabajo = copy.getFechaFinTrabajo();
        observTecnico = copy.getObservTecnico();
        idEstacionBase = copy.getIdEstacionBase();
        nombreEstacionBase = copy.getNombreEstacionBase();
        idTecnico = copy.getIdTecnico();
        nombreTecnico = copy.getNombreTecnico();
        // Clearing and refilling keeps this object's own list instances, so later changes to the
        // source's lists do not reach this one; the elements themselves are shared.
        idsCandados.clear();
        for (Long idCandado : copy.getIdsCandados()) {
            idsCandados.add(idCandado);
        }
        macsCandados.clear();
        for (String macCandado : copy.getMacsCandados()) {
            macsCandados.add(macCandado);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals an OrdenTrabajoVO,
        // even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final OrdenTrabajoVO other = (OrdenTrabajoVO) obj;
        // Only id decides equality, so two orders with a null id compare equal whatever their
        // other fields hold.
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

    public String getDescZonaHoaria() {
        return descZonaHoaria;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public Date getFechaAlta() {
        return fechaAlta;
    }

    public Date getFechaBaja() {
        return fechaBaja;
    }

    public Date getFechaFinTrabajo() {
        return fechaFinTrabajo;
    }

    public Date getFechaModificacion() {
        return fechaModificacion;
    }

    public Date getFechaSolicitudAcceso() {
        return fechaSolicitudAcceso;
    }

    public Date getFinValidez() {
        return finValidez;
    }

    public Long getId() {
        return id;
    }

    public Long getIdComunidad() {
        return idComunidad;
    }

    public Long getIdEstacionBase() {
        return idEstacionBase;
    }

    public Long getIdTecnico() {
        return idTecnico;
    }

    public ArrayList<Long> getIdsCandados() {
        return idsCandados;
    }

    public Date getInicioValidez() {
        return inicioValidez;
    }

    public ArrayList<String> getMacsCandados() {
        return macsCandados;
    }

    public String getNombreComunidad() {
        return nombreComunidad;
    }

    public String getNombreEstacionBase() {
        return nombreEstacionBase;
    }

    public String getNombreTecnico() {
        return nombreTecnico;
    }

    public Long getNumOrden() {
        return numOrden;
    }

    public String getObservTecnico() {
        return observTecnico;
    }

    public Integer getPrioridad() {
        return prioridad;
    }

    @Override
    public int hashCode() {
        // Uses only id, matching equals: id 3 gives 11 * 5 + 3 = 58, and a null id gives 55.
        // Changing id after the object is stored in a hash set or used as a map key moves it to a
        // different bucket.
        int hash = 5;
        hash = 11 * hash + Objects.hashCode(this.id);
        return hash;
    }

    public void setDescZonaHoaria(String descZonaHoaria) {
        this.descZonaHoaria = descZonaHoaria;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setFechaAlta(Date fechaAlta) {
        this.fechaAlta = fechaAlta;
    }

    public void setFechaBaja(Date fechaBaja) {
        this.fechaBaja = fechaBaja;
    }

    public void setFechaFinTrabajo(Date fechaFinTrabajo) {
        this.fechaFinTrabajo = fechaFinTrabajo;
    }

    public void setFechaModificacion(Date fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }

    public void setFechaSolicitudAcceso(Date fechaSolicitudAcceso) {
        this.fechaSolicitudAcceso = fechaSolicitudAcceso;
    }

    public void setFinValidez(Date finValidez) {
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

    /**
     * Stores the given list itself, so later calls to addIdCandado change the caller's list, and a
     * later copy into this object clears it.
     */
    public void setIdsCandados(ArrayList<Long> idsCandados) {
        this.idsCandados = idsCandados;
    }

    public void setInicioValidez(Date inicioValidez) {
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

}
