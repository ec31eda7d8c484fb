/*
 * Builds a Retrofit client whose base URL is assembled from three statics that the setters fill
 * in. It uses an OkHttp client limited to HTTP/1.1 that retries on connection failure, and a Gson
 * set up with RestClient's Date and Calendar serializers and deserializers.
 */
package com.caldarex.candadoble.restclient;

import retrofit2.Retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Protocol;
import okhttp3.OkHttpClient;

public class RestClientFactory {
    /**
     * Holds the client from the latest buildClient call, and each call builds and stores a new
     * one.
     */
    private static Retrofit client;

    private static String serverScheme;
    private static String serverDomain;
    private static Integer serverPort;

    public static Retrofit buildClient() {
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new RestClient.DateSerializer())
                .registerTypeAdapter(Date.class, new RestClient.DateDeserializer())
                .registerTypeAdapter(Calendar.class, new RestClient.CalendarSerializer())
                .registerTypeAdapter(Calendar.class, new RestClient.CalendarDeserializer())
                .create();

        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .build();

        return client = new Retrofit.Builder()
                .baseUrl(serverScheme + serverDomain + ":" + serverPort + "/restws/webresources/")
                .client(httpClient)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .build();
    }


    public static void setServerScheme(String serverScheme) {
        RestClientFactory.serverScheme = serverScheme;

    }

    public static void setServerDomain(String serverDomain) {
        RestClientFactory.serverDomain = serverDomain;
    }

    public static void setServerPort(Integer serverPort) {
        RestClientFactory.serverPort = serverPort;
    }
}
