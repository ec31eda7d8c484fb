package com.caldarex.candadoble.restclient;

import J4.M_2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import u4.A_2;
import u4.z_2;

public class RestClientFactory {
    private static M_2 client;

    private static String serverHost;
    private static String serverDomain;
    private static Integer serverPort;

    /**
     * Builds a new client on every call and overwrites the cached one. The setters must run first:
     * an unset part is concatenated as the text "null" into the base URL.
     */
    public static M_2 buildClient() {
        // Gson combines a serializer and a deserializer registered separately for the same type
        // instead of one replacing the other.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new RestClient.DateSerializer())
                .registerTypeAdapter(Date.class, new RestClient.DateDeserializer())
                .registerTypeAdapter(Calendar.class, new RestClient.CalendarSerializer())
                .registerTypeAdapter(Calendar.class, new RestClient.CalendarDeserializer())
                .create();

        final z_2 httpConfig = new z_2.a_2()
                .G(true)
                .F(Arrays.asList(A_2.HTTP_1_1))
                .a();

        return client = new M_2.b_2()
                .b(serverHost + serverDomain + ":" + serverPort + "/restws/webresources/")
                .f(httpConfig)
                .a(K4.a_2.f(gson))
                .d();
    }


    public static void setServerHost(String serverHost) {
        RestClientFactory.serverHost = serverHost;

    }

    public static void setServerDomain(String serverDomain) {
        RestClientFactory.serverDomain = serverDomain;
    }

    public static void setServerPort(Integer serverPort) {
        RestClientFactory.serverPort = serverPort;
    }
}
