/*
 * Registers a scanned lock with the server. onCreate reads the device details passed in the
 * intent's "bundle" extra and derives a product code from the equipment name. It maps that code to
 * a type label and a LockType, fills the views and an InfoAltaCandadoVO, and builds the REST
 * clients from the saved connection preferences. The register button handler checks the name,
 * stores it in that object and calls registerLock. registerLock shows a progress dialog, then
 * either reports an offline session or sends the request, whose callbacks close the dialog and
 * show the outcome. The button stays disabled from the click until an outcome is shown or the name
 * check fails.
 */
package com.caldarex.candadoble;

import util.AlertDialogs;
import app.model.LockType;
import retrofit2.Retrofit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caldarex.candadoble.objects.InfoAltaCandadoVO;
import com.caldarex.candadoble.restclient.ApiService;
import com.caldarex.candadoble.restclient.RestClient;
import com.caldarex.candadoble.restclient.RestClientFactory;
import com.caldarex.candadoble.restclient.RestRequests;
import com.caldarex.candadoble.restclient.ResponseCallback;
import com.caldarex.vo.general.ResultWSVO;

public class AltaCerraduraActivity extends AppCompatActivity {

    private EditText nameInput;
    private TextView macView;
    private TextView typeView;
    private TextView firmwareView;
    private Button saveButton;

    private String host;
    private int port;
    private boolean secure;
    private String token;
    private RestClient restClient = new RestClient();

    private String mac;
    private String equipmentName;
    private String firmwareVersion;
    /**
     * Stays 0 when the intent carries no bundle or no battery value.
     */
    private int batteryLevel = 0;
    private LockType deviceType;
    /**
     * The value "offline" makes registerLock report failure without sending a request.
     */
    private String sessionId;
    private InfoAltaCandadoVO deviceInfo;
    /**
     * Static Retrofit client rebuilt on each initRestClient call; registerLock creates its
     * ApiService from it, so initRestClient must run first.
     */
    private static Retrofit apiClient;

    /**
     * Static and replaced on each showProgress call, so dismissProgressDialog acts on the most
     * recently created dialog.
     */
    public static ProgressDialog progressDialog;

    SharedPreferences preferences;

    /**
     * Missing preferences fall back to an empty host, port 0, plain http and an empty token.
     */
    private void initRestClient() {
        if(preferences != null) {
            host = preferences.getString("newHost","");
            port = preferences.getInt("newPort", 0);
            secure =  preferences.getBoolean("isSecureConnection", false);
            token = preferences.getString("tokenConnection","");
        }
        else {
            host =  "";
            port = 0;
            secure = false;
            token = "";
        }

        restClient.setBaseUrl((secure ? "https://" : "http://") + host + ":" + port + "/restws/webresources/");
        restClient.setJwt(token);

        new RestClientFactory();
        // The factory is configured through static setters, so buildClient uses the scheme, domain
        // and port set just before it.
        RestClientFactory.setServerScheme(secure ? "https://" : "http://");
        RestClientFactory.setServerDomain(host);
        RestClientFactory.setServerPort(port);
        apiClient = RestClientFactory.buildClient();
    }

    /**
     * Returns a localized type label and also sets the deviceType field. A null or unknown code
     * returns "???" and leaves deviceType as CANDADO. onCreate reads deviceType right after
     * calling this.
     */
    private String resolveDeviceType (String product) {

        String result = "???";

        // Maps null to "" because a switch on a null String throws NullPointerException.
        switch (product == null ? "" : product) {
            case "ICAT5B0":
                result = getResources().getString(com.caldarex.candadoble.ResourceIds.typeCandado);
                deviceType = LockType.CANDADO;
                break;
            case "ICAT5B2":
                result = getResources().getString(com.caldarex.candadoble.ResourceIds.typeCilindro);
                deviceType = LockType.CILINDRO;
                break;
            case "ICAT5B5":
                result = getResources().getString(com.caldarex.candadoble.ResourceIds.typeDepositoLlaves);
                deviceType = LockType.DEPOSITO_LLAVES;
                break;
            case "ICAT5B6":
                result = getResources().getString(com.caldarex.candadoble.ResourceIds.typeCerraduraElectrica);
                deviceType = LockType.CERRADURA_ELECTRICA;
                break;
            case "ICAT5C2":
                result = getResources().getString(com.caldarex.candadoble.ResourceIds.typeMedioCilindro);
                deviceType = LockType.MEDIO_CILINDRO;
                break;
            case "ICAT5C3":
                result = getResources().getString(com.caldarex.candadoble.ResourceIds.typeLectorWiegand);
                deviceType = LockType.LECTOR_WIEGAND;
                break;
            default:
                deviceType = LockType.CANDADO;
                break;
        }

        return result;

    }

    /**
     * Static, and it expects showProgress to have created the dialog first.
     */
    private static void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private boolean isEmpty(String text) {
        return text.toString().trim().length() <= 0;
    }

    private boolean isTooLong(String text) {
        // Counts trimmed characters: 50 is accepted, 51 rejected.
        return text.toString().trim().length() > 50;
    }

    private void showError(String text) {
        AlertDialogs.showLocalizedError(AltaCerraduraActivity.this, text);

    }

    private void showResultDialog(String text) {
        AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
        AlertDialog alert = builderInner.create();
        alert.setTitle(getResources().getString(com.caldarex.candadoble.ResourceIds.resultDialogTitle));
        alert.setMessage(text);
        // Accepting sets RESULT_OK and goes back, which tells the launching activity that
        // registration succeeded.
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(com.caldarex.candadoble.ResourceIds.acceptButton),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        onBackPressed();
                    }
                });
        alert.setIcon(com.caldarex.candadoble.DrawableIds.alertIcon);
        alert.show();
    }

    //Rest
    private void registerLock() {

        // The dialog is shown before the offline check, so both the offline and request paths
        // dismiss it.
        showProgress(Html.fromHtml("<font color='#0277BD'>Registrando cerradura...</font>"));

        final ApiService apiService = apiClient.create(ApiService.class);

        RestRequests restRequests = new RestRequests(apiService, 1, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if(result instanceof ResultWSVO) {
                    ResultWSVO resultWSVO = (ResultWSVO)result;
                    dismissProgressDialog();
                    // Only a result of exactly "ERROR" counts as failure, and its detail text is
                    // appended; any other result is reported as success.
                    if(resultWSVO.getResultado().equals("ERROR")) {
                        showError(getResources().getString(com.caldarex.candadoble.ResourceIds.registerError) + " " + resultWSVO.getDetalleError());
                    }else {
                        showResultDialog(getResources().getString(com.caldarex.candadoble.ResourceIds.registerSuccess));
                    }
                    saveButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                // Builds the message from the failure text, the exception message and a
                // retry-later hint.
                showError(getResources().getString(com.caldarex.candadoble.ResourceIds.registerFailed) + " Error: " + error.getMessage() + ". " + getResources().getString(com.caldarex.candadoble.ResourceIds.retryLater));
                saveButton.setEnabled(true);
            }
        });

        if(sessionId.equals("offline")) {
            dismissProgressDialog();
            showError(getResources().getString(com.caldarex.candadoble.ResourceIds.registerFailed) + " " + getResources().getString(com.caldarex.candadoble.ResourceIds.offlineSession) + " " + getResources().getString(com.caldarex.candadoble.ResourceIds.retryLater));
            saveButton.setEnabled(true);
        }
        else {
            // Sends the session id with deviceInfo, which now holds the name set by the button
            // handler.
            restRequests.registerLock(sessionId, deviceInfo);
        }
    }

    private void showProgress(CharSequence message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        // Together with the outside-touch setting, this keeps the user from closing the dialog
        // while the request is pending.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves key events unconsumed; since the dialog is not
                // cancelable, back still does not close it.
                return false;
            }
        });
        progressDialog.show();
    }

    public void onButtonDarDeAltaClick(View view) {

        // Disabled first to block repeat taps. Each early return re-enables it; on the request
        // path the callbacks re-enable it.
        this.saveButton.setEnabled(false);
        String name = String.valueOf(nameInput.getText().toString().trim());
        if (this.isEmpty(name)) {
            nameInput.setError(getResources().getString(com.caldarex.candadoble.ResourceIds.nameEmpty));
            this.saveButton.setEnabled(true);
            return;
        }
        if (this.isTooLong(name)) {
            nameInput.setError(getResources().getString(com.caldarex.candadoble.ResourceIds.nameTooLong));
            this.saveButton.setEnabled(true);
            return;
        }

        // Hides the keyboard before the progress dialog appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        deviceInfo.setNombre(name);

        registerLock();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.caldarex.candadoble.LayoutIds.activityAltaCerradura);
        preferences = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        nameInput  = findViewById(com.caldarex.candadoble.ViewIds.nameInput);
        macView   = findViewById(com.caldarex.candadoble.ViewIds.macText);
        typeView    = findViewById(com.caldarex.candadoble.ViewIds.typeText);
        firmwareView    = findViewById(com.caldarex.candadoble.ViewIds.versionText);
        saveButton    = findViewById(com.caldarex.candadoble.ViewIds.registerButton);

        Intent i = getIntent();
        // Every device detail comes from this nested Bundle; missing keys default to "" or 0.
        Bundle b = i.getBundleExtra("bundle");

        if(b != null) {
            mac = b.getString("macSeleccionada", "");
            equipmentName = b.getString("nombreEquipo", "");
            firmwareVersion = b.getString("versionFirmware", "");
            batteryLevel = b.getInt("nivelBateria",0);
            sessionId = b.getString("idSesion", "");
        }

        String codProducto = null;

        // The product code is the part of the name before its single dash
        if(equipmentName != null) {
            // Counts dashes as the length lost by removing them, e.g. "ICAT5B0-1234" has one and
            // yields "ICAT5B0"; zero or several dashes leave the code null.
            if(equipmentName.length()-equipmentName.replace("-", "").length() == 1) {
                codProducto = equipmentName.substring(0, equipmentName.indexOf('-'));
            }
        }

        // Must run before deviceInfo is filled, because it sets deviceType as a side effect.
        String tipo = resolveDeviceType(codProducto);

        macView.setText(mac);
        typeView.setText(tipo);
        firmwareView.setText(firmwareVersion);

        deviceInfo = new InfoAltaCandadoVO();
        deviceInfo.setCodProducto(codProducto);
        deviceInfo.setMac(mac);
        deviceInfo.setNivelBateria(batteryLevel);
        deviceInfo.setTipoEquipo(deviceType);
        deviceInfo.setVersionFW(firmwareVersion);

        // Relies on preferences having been loaded earlier in this method.
        initRestClient();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and any other item both send a back key down and up, so every item closes the
        // screen like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            default:
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
        }
        return true;
    }
}
