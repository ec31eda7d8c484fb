/*
 * Retrofit interface declaring the server endpoints: reading work orders, technician keys with or
 * without a date, and virtual keys per order and site; two login variants; server version and
 * manual URLs; and posting access notifications, lock logs and lock registration. Each method
 * returns an unexecuted Call, which RestRequests enqueues. @Query values become URL query strings,
 * and @Body objects are written by whatever converter the Retrofit instance uses.
 */
package com.caldarex.candadoble.restclient;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.caldarex.candadoble.objects.InfoAltaCandadoVO;
import com.caldarex.candadoble.objects.ResultInfoUrlsREST;
import com.caldarex.candadoble.objects.ResultWSExt2;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.LogCerraduraVO;
import com.caldarex.vo.estacionbase.NotificacionAccesoVO;
import com.caldarex.vo.estacionbase.OrdenSiteConLlavesSimplesVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import com.caldarex.vo.general.ResultWSExtVO;
import com.caldarex.vo.general.ResultWSVO;
import com.caldarex.vo.usuarios.InfoAccesoExtVO;

import java.util.ArrayList;

/**
 * Every "sesion" parameter carries the session id.
 */
public interface ApiService {

    @GET("tecnicos/ordenestecnico")
    Call<ArrayList<OrdenTrabajoAppVO>> getWorkOrders(@Query("sesion") String idSesion);

    /**
     * This method and the next hit the same path; the dated variant only adds a fecha query value.
     */
    @GET("sites/llavestecnico")
    Call<ArrayList<OrdenSiteConLlavesSimplesVO>> getTechnicianKeys(@Query("sesion") String idSesion);

    @GET("sites/llavestecnico")
    Call<ArrayList<OrdenSiteConLlavesSimplesVO>> getTechnicianKeysByDate(@Query("sesion") String idSesion, @Query("fecha") String date);

    /**
     * orden and idsite pick one order and site; RestRequests.fetchVirtualKeys calls this once for
     * each IdPair.
     */
    @GET("sites/llavesemplazamiento")
    Call<ArrayList<LlaveVirtualVO>> getVirtualKeys(@Query("orden") Long workOrderId, @Query("idsite") Long siteId, @Query("sesion") String idSesion);

    /**
     * login and loginV2 post the same InfoAccesoExtVO to different paths and differ only in their
     * result type.
     */
    @POST("tecnicos/sesionappext")
    Call<ResultWSExtVO> login(@Body InfoAccesoExtVO objeto);

    @POST("tecnicos/sesionappextv2")
    Call<ResultWSExt2> loginV2(@Body InfoAccesoExtVO objeto);

    /**
     * Takes no session, only the product code and app type.
     */
    @GET("sesiones/versionservidor")
    Call<ResultWSVO> getServerVersion(@Query("codigoproducto") String codigoProducto, @Query("tipoapp") Integer tipoApp);

    @GET("sesiones/urlsmanuales")
    Call<ResultInfoUrlsREST> getManualUrls();

    /**
     * The session id travels as "sesion" alongside the list.
     */
    @POST("sites/candados")
    Call<ResultWSVO> uploadNotifications( @Query("sesion") String idSesion, @Body ArrayList<NotificacionAccesoVO> lista);

    /**
     * Same shape as uploadNotifications: the session in the query and the list as the JSON body.
     */
    @POST("sites/logscandado")
    Call<ResultWSVO> uploadLockLogs(@Query("sesion") String idSesion, @Body ArrayList<LogCerraduraVO> listaLogs);

    @POST("tecnicos/registrarcandado")
    Call<ResultWSVO> registerLock(@Query("sesion") String idSesion, @Body InfoAltaCandadoVO info);
}
