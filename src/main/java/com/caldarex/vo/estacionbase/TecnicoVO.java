/*
 * Serializable record of an account's identifiers, names, dates, state, profile and registry type,
 * contact data, position, session and a list of ComunidadNombreVO entries. Each field is a plain
 * get/set property with no validation. The LEN_ constants publish maximum and minimum string
 * lengths that callers must enforce themselves. Equality and hashing use id alone, so two records
 * with the same id match whatever their other fields hold.
 */
package com.caldarex.vo.estacionbase;

import app.model.AccessLevel;
import app.model.AccountState;

import types.RegistryType;

import com.caldarex.vo.usuarios.ComunidadNombreVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class TecnicoVO implements Serializable
{
   /**
    * Maximum length for idPersona1. Nothing in this class checks it, so callers must validate or
    * truncate before storing.
    */
   public static final int LEN_IDPERSONA1 = 32;

   public static final int LEN_IDPERSONA2 = 32;




   /**
    * Upper bound for password; LEN_MIN_PASSWORD gives its lower bound of 6.
    */
   public static final int LEN_PASSWORD = 32;

   public static final int LEN_NOMBRE = 50;

   public static final int LEN_MOTIVOBLOQUEO = 50;

   public static final int LEN_SOLICITANTEBLOQUEO = 100;

   public static final int LEN_OBSERVACIONES = 100;

   public static final int LEN_EMAIL = 64;

   /**
    * Minimum lengths, unlike the LEN_ maximums around them.
    */
   public static final int LEN_MIN_PASSWORD = 6;

   public static final int LEN_MIN_TELEFONO = 9;

   public static final int LEN_TELEFONO = 15;

   public static final int LEN_IMEI = 15;

   /**
    * No field of this class corresponds to the LEN_DEVICE_ constants.
    */
   public static final int LEN_DEVICE_APP = 15;

   public static final int LEN_DEVICE_OS = 20;

   public static final int LEN_DEVICE_MARCA = 20;

   public static final int LEN_DEVICE_MODELO = 30;

   /**
    * 17 fits a MAC address written as six two-digit hex pairs joined by five separators: 6 × 2 + 5
    * = 17.
    */
   public static final int LEN_MACBLUETOOTH = 17;

   public static final int LEN_SESION = 128;

   /**
    * This is the only field that equals and hashCode read. Objects.equals treats two null ids as
    * equal, so two records without an id compare equal.
    */
   protected Long id;

   protected Long idEmpresa;

   protected String nombreEmpresa;

   protected String idPersona1;

   protected String idPersona2;

   protected String nombre;

   protected String password;

   protected AccountState estado;

   protected Date fechaAlta;

   protected Date fechaBaja;

   protected Date inicioBloqueo;

   protected Date finBloqueo;

   protected String motivoBloqueo;

   protected String solicitanteBloqueo;

   protected String observaciones;

   protected Date fechaCambioPwd;

   protected Long idComunidad;

   protected String nombreComunidad;

   protected RegistryType tipoRegistro;

   protected String email;

   protected AccessLevel tipoPerfil;

   protected String telefono;

   protected String imei;

   protected Double posX;

   protected Double posY;
   
   protected Date posFecha;

   protected Date fechaSesion;

   protected String descZonaHoaria;
   
   protected String macBluetooth;
   
   protected String sesion;

   /**
    * Set independently of listaComunidadesAjenas; this class never derives one from the other.
    */
   protected Integer comunidadesAjenas;

   /**
    * Starts as an empty list, but setListaComunidadesAjenas can replace it with any reference,
    * including null.
    */
   protected ArrayList<ComunidadNombreVO> listaComunidadesAjenas  =  new ArrayList<ComunidadNombreVO>();

   public AccountState getEstado() {
      return this.estado;
   }

   public AccessLevel getTipoPerfil() {
      return this.tipoPerfil;
   }

   public RegistryType getTipoRegistro() {
      return this.tipoRegistro;
   }

   public void setEstado(AccountState argEstado) {
      this.estado = argEstado;
   }

   public void setTipoPerfil(AccessLevel argPerfil) {
      this.tipoPerfil = argPerfil;
   }

   public void setTipoRegistro(RegistryType argRegistro) {
      this.tipoRegistro = argRegistro;
   }

   /**
    * This requires the exact same runtime class, so a subclass instance never equals a TecnicoVO
    * even when the ids match.
    */
   public boolean equals(Object obj) {
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      final TecnicoVO other = (TecnicoVO)obj;
      if (!Objects.equals(this.id, other.id))
         return false;
      return true;
   }

   public Integer getComunidadesAjenas() {
      return this.comunidadesAjenas;
   }

   public String getDescZonaHoaria() {
      return this.descZonaHoaria;
   }

   public String getEmail() {
      return this.email;
   }

   public Date getFechaAlta() {
      return this.fechaAlta;
   }

   public Date getFechaBaja() {
      return this.fechaBaja;
   }

   public Date getFechaCambioPwd() {
      return this.fechaCambioPwd;
   }

   public Date getFechaSesion() {
      return this.fechaSesion;
   }

   public Date getFinBloqueo() {
      return this.finBloqueo;
   }

   public Long getId() {
      return this.id;
   }

   public Long getIdComunidad() {
      return this.idComunidad;
   }

   public Long getIdEmpresa() {
      return this.idEmpresa;
   }

   public String getIdPersona1() {
      return this.idPersona1;
   }

   public String getIdPersona2() {
      return this.idPersona2;
   }

   public String getImei() {
      return this.imei;
   }

   public Date getInicioBloqueo() {
      return this.inicioBloqueo;
   }

   /**
    * Returns the stored list itself, so changes made by a caller alter this object.
    */
   public ArrayList<ComunidadNombreVO> getListaComunidadesAjenas() {
      return this.listaComunidadesAjenas;
   }

   public String getMacBluetooth() { return this.macBluetooth; }

   public String getMotivoBloqueo() {
      return this.motivoBloqueo;
   }

   public String getNombre() {
      return this.nombre;
   }

   public String getNombreComunidad() {
      return this.nombreComunidad;
   }

   public String getNombreEmpresa() {
      return this.nombreEmpresa;
   }

   public String getObservaciones() {
      return this.observaciones;
   }

   public String getPassword() {
      return this.password;
   }

   public Date getPosFecha() { return this.posFecha; }

   public Double getPosX() {
      return this.posX;
   }

   public Double getPosY() {
      return this.posY;
   }

   public String getSesion() { return this.sesion; }

   public String getSolicitanteBloqueo() {
      return this.solicitanteBloqueo;
   }

   public String getTelefono() {
      return this.telefono;
   }

   /**
    * The hash derives from id alone, which keeps it consistent with equals. With a null id,
    * Objects.hashCode gives 0, so the result is 71 × 5 + 0 = 355.
    */
   public int hashCode() {
      int hash = 5;
      hash = 71 * hash + Objects.hashCode(this.id);
      return hash;
   }

   public void setComunidadesAjenas(Integer comunidadesAjenas) {
      this.comunidadesAjenas = comunidadesAjenas;
   }

   public void setDescZonaHoaria(String perfilZonaHoaria) {
      this.descZonaHoaria = perfilZonaHoaria;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public void setFechaAlta(Date fechaAlta) {
      this.fechaAlta = fechaAlta;
   }

   public void setFechaBaja(Date fechaBaja) {
      this.fechaBaja = fechaBaja;
   }

   public void setFechaCambioPwd(Date fechaCambioPwd) {
      this.fechaCambioPwd = fechaCambioPwd;
   }

   public void setFechaSesion(Date fechaSesion) {
      this.fechaSesion = fechaSesion;
   }

   public void setFinBloqueo(Date finBloqueo) {
      this.finBloqueo = finBloqueo;
   }

   public void setId(Long id) {
      this.id = id;
   }

   public void setIdComunidad(Long idComunidad) {
      this.idComunidad = idComunidad;
   }

   public void setIdEmpresa(Long idEmpresa) {
      this.idEmpresa = idEmpresa;
   }

   public void setIdPersona1(String idPersona1) {
      this.idPersona1 = idPersona1;
   }

   public void setIdPersona2(String idPersona2) {
      this.idPersona2 = idPersona2;
   }

   public void setImei(String imei) {
      this.imei = imei;
   }

   public void setInicioBloqueo(Date inicioBloqueo) {
      this.inicioBloqueo = inicioBloqueo;
   }

   /**
    * Stores the given reference without copying; later changes to that list show through
    * getListaComunidadesAjenas.
    */
   public void setListaComunidadesAjenas(ArrayList<ComunidadNombreVO> listaComunidadesAjenas) {
      this.listaComunidadesAjenas = listaComunidadesAjenas;
   }

   public void setMacBluetooth(String bluetooth) { this.macBluetooth = bluetooth; }

   public void setMotivoBloqueo(String motivoBloqueo) {
      this.motivoBloqueo = motivoBloqueo;
   }

   public void setNombre(String nombre) {
      this.nombre = nombre;
   }

   public void setNombreComunidad(String nombreComunidad) {
      this.nombreComunidad = nombreComunidad;
   }

   public void setNombreEmpresa(String nombreEmpresa) {
      this.nombreEmpresa = nombreEmpresa;
   }

   public void setObservaciones(String observaciones) {
      this.observaciones = observaciones;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public void setPosFecha(Date posFecha) { this.posFecha = posFecha; }

   public void setPosX(Double posX) {
      this.posX = posX;
   }

   public void setPosY(Double posY) {
      this.posY = posY;
   }

   public void setSesion ( String sesion) { this.sesion = sesion; }

   public void setSolicitanteBloqueo(String solicitanteBloqueo) {
      this.solicitanteBloqueo = solicitanteBloqueo;
   }

   public void setTelefono(String telefono) {
      this.telefono = telefono;
   }
}
