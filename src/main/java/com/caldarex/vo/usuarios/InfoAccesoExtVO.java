/*
 * Write-only bean: it has setters but no getters, so the shown code fills it field by field and
 * never reads a value back.
 */
package com.caldarex.vo.usuarios;

import java.io.Serializable;

/**
 * Login request body (tecnicos/sesionappext and sesionappextv2): user, password and device data.
 */
public class InfoAccesoExtVO implements Serializable {

    private String usuario;
    private String clave;
    private String marca;
    private String modelo;
    private String os;
    private String imei;
    /**
     * tipoApp is a primitive, so a body whose setter was never called carries 0, while unset
     * String fields stay null.
     */
    private int tipoApp;
    private String versionApp;

    public void setUsuario(String usuario) { this.usuario = usuario; }
    public void setClave(String clave) { this.clave = clave; }
    public void setMarca(String marca) { this.marca = marca; }
    public void setModelo(String modelo) { this.modelo = modelo; }
    public void setOs(String os) { this.os = os; }
    public void setImei(String imei) { this.imei = imei; }
    public void setTipoApp(int tipoApp) { this.tipoApp = tipoApp; }
    public void setVersionApp(String versionApp) { this.versionApp = versionApp; }
}
