package com.caldarex.candadoble;

import retrofit2.Retrofit;

/**
 * Holds server settings and a Retrofit client in static fields shared across the process. It
 * offers plain getters and setters with no synchronization. Until the setters run, host and client
 * are null, the port is 0 and the secure flag is false. Nothing here builds the client from the
 * other values.
 */
public abstract class ServerConfig {
    private static String host;
    private static int port;
    private static boolean secureConnection;
	
	private static Retrofit client;

    public static final String getHost() {
        return host;
	}
	
	public static final int getPort() {
        return port;
	}
	
	public static final boolean isSecureConnection() {
        return secureConnection;
    }

    public static final void setSecureConnection(boolean isSecure) {
        secureConnection = isSecure;
    }
	
	public static final void setHost(String host) {
		ServerConfig.host = host;
	}
	
	public static final void setPort(int port) {
		ServerConfig.port = port;
	}
	
	public static final Retrofit getClient() {
		return client;
	}
	
	public static final void setClient(Retrofit client) {
		ServerConfig.client = client;
	}
}
