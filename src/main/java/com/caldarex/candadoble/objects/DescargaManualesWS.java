/*
 * Read-only holder with getters and no setters or constructor besides the default one. The shown
 * code never assigns its fields, so an instance made with new has all four null.
 */
package com.caldarex.candadoble.objects;

import app.model.ExportFormat;

import java.io.Serializable;

/**
 * One manual of sesiones/urlsmanuales: title, base url, product code (appended to the url) and type.
 */
public class DescargaManualesWS implements Serializable {

    private String titulo;
    private String url;
    private String codigoProducto;
    private ExportFormat tipoManual;

    public String getTitulo() { return titulo; }
    public String getUrl() { return url; }
    public String getCodigoProducto() { return codigoProducto; }
    public ExportFormat getTipoManual() { return tipoManual; }
}
