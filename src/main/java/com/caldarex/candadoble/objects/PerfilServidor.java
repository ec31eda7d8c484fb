/*
 * Stores a server connection profile: a name, a host, a port and a flag for using a secure
 * connection. It also has an id, which stays null until setId is called. There is no validation,
 * so any port value, including zero or a negative number, is stored as given. The class has no
 * parcel or serialization support.
 */
package com.caldarex.candadoble.objects;

public class PerfilServidor {

    private String nombre;
    private String host;
    private int    port;
    private boolean usarConexíonSegura;

    private Long id;

    public PerfilServidor() {
    }

    public PerfilServidor(String nombre, String host, int port, boolean usarConexíonSegura) {

        this.nombre = nombre;
        this.host = host;
        this.port = port;
        this.usarConexíonSegura = usarConexíonSegura;
    }

    public String getHost() {
        return host;
    }

    public Long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public int getPort() {
        return port;
    }

    public boolean isUsarConexíonSegura() {
        return usarConexíonSegura;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUsarConexíonSegura(boolean usarConexíonSegura) {
        this.usarConexíonSegura = usarConexíonSegura;
    }

}
