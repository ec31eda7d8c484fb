/*
 * Wraps ApiService calls: each method enqueues a Retrofit Call and reports to one shared
 * ResponseCallback. fetchVirtualKeys and fetchTechnicianKeys add into the shared results list and
 * report success only when it holds expectedCount entries, so one instance can gather several
 * responses first; the other methods forward each body at once. A transport error or a non-2xx
 * response calls onFailure, and responses still in flight may arrive afterwards. Because results
 * is never cleared, an instance suits one batch sized by expectedCount.
 */
package com.caldarex.candadoble.restclient;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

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

public class RestRequests {

    private ApiService apiService;
    /**
     * Number of collected responses that triggers onSuccess. With 0 it never fires, because the
     * check runs after an add.
     */
    private int expectedCount;
    private ResponseCallback callback;
    /**
     * Raw list that collects IdPairWithList items from fetchVirtualKeys and whole ArrayLists from
     * fetchTechnicianKeys, in the order responses arrive.
     */
    private ArrayList results;

    public RestRequests(ApiService apiService, int expectedCount ,ResponseCallback callback) {
        this.apiService = apiService;
        this.expectedCount = expectedCount;
        this .callback = callback;
        // The argument is only the initial capacity; the list starts empty.
        this.results = new ArrayList(expectedCount);
    }

    /**
     * Fires one request per pair at once, so results fill in arrival order, each tagged with its
     * pair's ids. Example: with three pairs and expectedCount 3, onSuccess fires once, after the
     * third success; if one pair fails, onFailure fires and the count stays below 3.
     */
    public void fetchVirtualKeys(ArrayList<IdPair> pairs, String idSesion){

        for(int i=0; i<pairs.size(); i++){
            IdPair pair = pairs.get(i);
            apiService.getVirtualKeys(pair.getFirst(), pair.getSecond(), idSesion).enqueue(new Callback<ArrayList<LlaveVirtualVO>>() {
                @Override
                public void onFailure(Call<ArrayList<LlaveVirtualVO>> call, Throwable t) {
                    callback.onFailure(t);
                }

                @Override
                public void onResponse(Call<ArrayList<LlaveVirtualVO>> call, Response<ArrayList<LlaveVirtualVO>> response) {
                if(response.isSuccessful()){
                        // The body can be null, for example on a 204 reply, and is stored as is.
                        ArrayList<LlaveVirtualVO> vos = response.body();
                        IdPairWithList result = new IdPairWithList(pair.getFirst(), pair.getSecond(), vos);
                    results.add(result);

                    if(results.size()==expectedCount){
                        callback.onSuccess(results);
                        }
                }else{
                    // Each failing pair calls onFailure separately, so two failures mean two
                    // calls.
                    callback.onFailure(new Throwable("No ha sido posible obtener la respuesta."));
                }

                }
            });}
    }

    public void fetchTechnicianKeys(String idSesion, String selectedDate){
        // This local variable shadows the field, so the field is reached through
        // RestRequests.this.
        Callback<ArrayList<OrdenSiteConLlavesSimplesVO>> callback = new Callback<ArrayList<OrdenSiteConLlavesSimplesVO>>() {
            @Override
            public void onFailure(Call<ArrayList<OrdenSiteConLlavesSimplesVO>> call, Throwable t) {
                RestRequests.this.callback.onFailure(t);
            }

            @Override
            public void onResponse(Call<ArrayList<OrdenSiteConLlavesSimplesVO>> call, Response<ArrayList<OrdenSiteConLlavesSimplesVO>> response) {
                if(response.isSuccessful()){
                    ArrayList<OrdenSiteConLlavesSimplesVO> vos = response.body();
                    // The whole list is added as a single element, so expectedCount counts
                    // responses, not keys.
                    results.add(vos);

                    if(results.size()==expectedCount){
                        RestRequests.this.callback.onSuccess(results);
                    }
                }else{
                    RestRequests.this.callback.onFailure(new Throwable("No ha sido posible obtener la respuesta."));
                }

            }
        };

        // An empty date selects the undated endpoint; a null date throws here, before any request
        // is made.
        if(selectedDate.equals("")){
            apiService.getTechnicianKeys(idSesion).enqueue(callback);
        }else{
            apiService.getTechnicianKeysByDate(idSesion, selectedDate).enqueue(callback);
        }

    }

    /**
     * Forwards the server's ResultWSVO, which may be null, straight to onSuccess.
     */
    public void fetchServerVersion(String codigo, Integer tipo){
        apiService.getServerVersion(codigo,tipo).enqueue(new Callback<ResultWSVO>() {
            @Override
            public void onFailure(Call<ResultWSVO> call, Throwable t) {
                callback.onFailure(t);
            }

            @Override
            public void onResponse(Call<ResultWSVO> call, Response<ResultWSVO> response) {
                if(response.isSuccessful()){
                    ResultWSVO vo = response.body();

                    callback.onSuccess(vo);
                }else{
                    callback.onFailure(new Throwable("No ha sido posible obtener la respuesta."));
                }

            }
        });
    }

    /**
     * Passes the work order list on as the result, without touching the shared results list.
     */
    public void fetchWorkOrders(String idSesion){
        apiService.getWorkOrders(idSesion).enqueue(new Callback<ArrayList<OrdenTrabajoAppVO>>() {
            @Override
            public void onFailure(Call<ArrayList<OrdenTrabajoAppVO>> call, Throwable t) {
                callback.onFailure(t);
            }

            @Override
            public void onResponse(Call<ArrayList<OrdenTrabajoAppVO>> call, Response<ArrayList<OrdenTrabajoAppVO>> response) {
                if(response.isSuccessful()){
                    ArrayList<OrdenTrabajoAppVO> vos = response.body();
                    callback.onSuccess(vos);
                }else{
                    callback.onFailure(new Throwable("No ha sido posible obtener la respuesta."));
                }

            }
        });
    }

    public void login(InfoAccesoExtVO obj) {
        apiService.login(obj).enqueue(new Callback<ResultWSExtVO>() {
            @Override
            public void onFailure(Call<ResultWSExtVO> call, Throwable t) {
                callback.onFailure(t);
            }

            @Override
            public void onResponse(Call<ResultWSExtVO> call, Response<ResultWSExtVO> response) {
            // On success onSuccess is called twice: first with the jwt header String, or null if
            // it is absent, then with the parsed body, so the receiver has to tell the two apart
            // by type.
            if(response.isSuccessful()){
                String jwt = response.headers().get("jwt");
                callback.onSuccess(jwt);
                ResultWSExtVO vo = response.body();
                callback.onSuccess(vo);
            }else{
                callback.onFailure(new Throwable("No ha sido posible obtener la respuesta."));
            }

            }
        });
    }

    public void loginExtended(InfoAccesoExtVO obj){
        apiService.loginV2(obj).enqueue(new Callback<ResultWSExt2>() {
            @Override
            public void onFailure(Call<ResultWSExt2> call, Throwable t) {
                callback.onFailure(t);
            }

            @Override
            public void onResponse(Call<ResultWSExt2> call, Response<ResultWSExt2> response) {
                // Same two-step onSuccess as login, the second value being a ResultWSExt2.
                if(response.isSuccessful()){
                    String jwt = response.headers().get("jwt");
                    callback.onSuccess(jwt);
                    ResultWSExt2 vo = response.body();
                    callback.onSuccess(vo);
                }else{
                    callback.onFailure(new Throwable("No ha sido posible obtener la respuesta."));
                }
            }
        });

    }

    /**
     * Needs no session; the parsed URLs go straight to onSuccess.
     */
    public void fetchManualUrls(){
        apiService.getManualUrls().enqueue(new Callback<ResultInfoUrlsREST>() {
            @Override
            public void onFailure(Call<ResultInfoUrlsREST> call, Throwable t) {
                callback.onFailure(t);
            }

            @Override
            public void onResponse(Call<ResultInfoUrlsREST> call, Response<ResultInfoUrlsREST> response) {
                if(response.isSuccessful()) {
                    ResultInfoUrlsREST result = response.body();
                    callback.onSuccess(result);
                }else{
                    callback.onFailure(new Throwable("No ha sido posible obtener la respuesta."));
                }
            }
        });
    }

    /**
     * Posts the list as the body with the session in the query; the server's ResultWSVO goes to
     * onSuccess.
     */
    public void uploadNotifications(String idSesion, ArrayList<NotificacionAccesoVO> notifications) {
        apiService.uploadNotifications(idSesion, notifications).enqueue(new Callback<ResultWSVO>() {
            @Override
            public void onFailure(Call<ResultWSVO> call, Throwable t) {
                callback.onFailure(t);
            }

            @Override
            public void onResponse(Call<ResultWSVO> call, Response<ResultWSVO> response) {
                if(response.isSuccessful()) {
                    ResultWSVO result = response.body();
                    callback.onSuccess(result);
                }else{
                    callback.onFailure(new Throwable("No ha sido posible obtener la respuesta."));
                }
            }
        });
    }

    /**
     * Same flow as uploadNotifications, with lock logs as the body.
     */
    public void uploadLockLogs(String idSesion, ArrayList<LogCerraduraVO> logs) {
        apiService.uploadLockLogs(idSesion, logs).enqueue(new Callback<ResultWSVO>() {
            @Override
            public void onFailure(Call<ResultWSVO> call, Throwable t) {
                callback.onFailure(t);
            }

            @Override
            public void onResponse(Call<ResultWSVO> call, Response<ResultWSVO> response) {
                if(response.isSuccessful()) {
                    ResultWSVO result = response.body();
                    callback.onSuccess(result);
                }else{
                    callback.onFailure(new Throwable("No ha sido posible obtener la respuesta."));
                }
            }
        });
    }

    /**
     * Posts the registration data with the session in the query and forwards the ResultWSVO reply.
     */
    public void registerLock(String idSesion, InfoAltaCandadoVO infoAltaCandadoVO) {
        apiService.registerLock(idSesion, infoAltaCandadoVO).enqueue(new Callback<ResultWSVO>() {
            @Override
            public void onFailure(Call<ResultWSVO> call, Throwable t) {
                callback.onFailure(t);
            }

            @Override
            public void onResponse(Call<ResultWSVO> call, Response<ResultWSVO> response) {
                if(response.isSuccessful()){
                    ResultWSVO result = response.body();
                    callback.onSuccess(result);
                }else{
                    callback.onFailure(new Throwable("No ha sido posible obtener la respuesta."));
                }
            }
        });
    }
}
