/*
 * Immutable row model: the constructor sets the three final fields once and getters only read
 * them, so a row's title, icon and link never change after creation.
 */
package com.caldarex.candadoble.objects;

/**
 * One row of the manuals list: title, icon (drawable id) and the link it opens.
 */
public class Video {

    private final String titulo;
    private final int miniatura;
    private final String url;

    public Video(String titulo, int miniatura, String url) {
        this.titulo = titulo;
        this.miniatura = miniatura;
        this.url = url;
    }

    public String getTitulo() { return titulo; }
    public int getMiniatura() { return miniatura; }
    public String getUrl() { return url; }
}
