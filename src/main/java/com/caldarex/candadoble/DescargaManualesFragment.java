/*
 * Lists downloadable manuals fetched from a REST server and opens the chosen one in a browser.
 * Each time the fragment resumes, the REST client is rebuilt from the host, port and SSL settings
 * in LoginActivity.prefs, and the manual URLs are requested. On an "OK" result with a non-empty
 * list, the entries become Video items in the RecyclerView and the empty-message view is hidden.
 * Tapping an item shows a toast and passes its URL to openInBrowser. The views are looked up in
 * onCreateView, which the fragment lifecycle runs before onResume, so the callback can use them.
 */
package com.caldarex.candadoble;

import retrofit2.Retrofit;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import adapters.VideoAdapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldarex.candadoble.objects.DescargaManualesWS;
import com.caldarex.candadoble.objects.ResultInfoUrlsREST;
import com.caldarex.candadoble.objects.Video;
import com.caldarex.candadoble.restclient.ApiService;
import com.caldarex.candadoble.restclient.RestClientFactory;
import com.caldarex.candadoble.restclient.RestRequests;
import com.caldarex.candadoble.restclient.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class DescargaManualesFragment extends Fragment {

    private TextView messageView;
    private RecyclerView recyclerView;
    /**
     * Rebuilt on every onResume, so changed server settings apply to the next request.
     */
    private Retrofit retrofit;

    /**
     * Hands the URL to any app that handles ACTION_VIEW. If there is none, startActivity throws
     * ActivityNotFoundException, and a short toast shows the no-browser message followed by the
     * URI instead of crashing.
     */
    private void openInBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(
                    requireContext(),
                    getString(R.string.msg_no_browser) + uri,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * When LoginActivity.prefs is null, the client gets an empty host, port 0 and plain http.
     * Otherwise the stored "newHost", "newPort" and "isSecureConnection" values are used, with the
     * same defaults for any missing key.
     */
    private void configureRestClient() {
        String host   = "";
        int    port   = 0;
        boolean useSsl = false;

        if (LoginActivity.prefs != null) {
            host   = LoginActivity.prefs.getString("newHost", "");
            port   = LoginActivity.prefs.getInt("newPort", 0);
            useSsl = LoginActivity.prefs.getBoolean("isSecureConnection", false);
        }

        // The scheme, domain and port are all set on the factory before buildClient creates the
        // new Retrofit instance.
        RestClientFactory.setServerScheme(useSsl ? "https://" : "http://");
        RestClientFactory.setServerDomain(host);
        RestClientFactory.setServerPort(port);

        retrofit = RestClientFactory.buildClient();
    }

    /**
     * Must run after configureRestClient, since the ApiService is created from the retrofit field.
     * The result arrives through the ResponseCallback below.
     */
    private void loadManuals() {
        ApiService apiService = retrofit.create(ApiService.class);
        RestRequests restRequests = new RestRequests(
                apiService,
                1,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        ResultInfoUrlsREST resultado = (ResultInfoUrlsREST) response;
                        // Any result other than exactly "OK" is dropped, and the list and empty
                        // message stay as they were.
                        if (!"OK".equals(resultado.getResultado())) {
                            return;
                        }
                        List<DescargaManualesWS> listaManuales = resultado.getUrlsDescargaManuales();
                        // A null or empty list also leaves the current adapter and the empty
                        // message unchanged.
                        if (listaManuales != null && !listaManuales.isEmpty()) {
                            messageView.setVisibility(View.GONE);
                            List<Video> videoList = new ArrayList<>();
                            for (DescargaManualesWS manual : listaManuales) {
                                String tipo = String.valueOf(manual.getTipoManual());
                                // Only the exact text "PDF" gets the PDF icon; every other type
                                // gets the video icon.
                                int iconRes = "PDF".equals(tipo)
                                        ? R.drawable.ic_pdf
                                        : R.drawable.ic_video;
                                // The product code is appended to the manual URL with no
                                // separator, so a URL ending in "manual/" and the code "A1" give
                                // "manual/A1".
                                videoList.add(new Video(
                                        manual.getTitulo(),
                                        iconRes,
                                        manual.getUrl() + manual.getCodigoProducto()
                                ));
                            }
                            // VideoAdapter takes a Kotlin Function1 as its click handler. Its
                            // invoke method casts the argument to Video and delegates to
                            // onVideoSelected, which returns Unit.INSTANCE, the value a Kotlin
                            // function with no result must return.
                            VideoAdapter adapter = new VideoAdapter(
                                    videoList,
                                    new Function1() {
                                        public Unit onVideoSelected(Video video) {
                                            Toast.makeText(
                                                    DescargaManualesFragment.this.requireContext(),
                                                    "Descargando " + video.getTitulo(),
                                                    Toast.LENGTH_SHORT
                                            ).show();
                                            openInBrowser(video.getUrl());
                                            return Unit.INSTANCE;
                                        }

                                        @Override
                                        public Object invoke(Object o) {
                                            return onVideoSelected((Video) o);
                                        }
                                    }
                            );
                            // Each successful load replaces the adapter with a new one built from
                            // the latest list.
                            recyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                }
        );

        restRequests.fetchManualUrls();
    }

    @Override
    public void onResume() {
        super.onResume();
        configureRestClient();
        loadManuals();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_descarga_manuales, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_manuales);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        messageView  = rootView.findViewById(R.id.empty_message);
        return rootView;
    }
}
