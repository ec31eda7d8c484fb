package com.caldarex.candadoble.objects;

/**
 * One row of the manuals list: title, icon (drawable id) and the link it opens.
 */
public class Video {

    private final String titulo;
    private final int miniatura;
    private final String codigoProducto;

    public Video(String titulo, int miniatura, String codigoProducto) {
        this.titulo = titulo;
        this.miniatura = miniatura;
        this.codigoProducto = codigoProducto;
    }

    public String getTitulo() { return titulo; }
    public int getMiniatura() { return miniatura; }
    public String getCodigoProducto() { return codigoProducto; }
}
