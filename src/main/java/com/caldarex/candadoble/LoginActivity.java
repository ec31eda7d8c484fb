/*
 * Drives the login screen: it restores saved credentials, then asks for phone, location and
 * Bluetooth permissions and reads the device IMEI. It then queries the server version and sends a
 * login request to one of two REST endpoints, chosen by that version. A successful reply yields a
 * session id whose tail encodes the server time; that time and the boot-relative clock are stored
 * so the cached session can later be checked offline. Failed logins are counted in shared
 * preferences, and every third failure starts a lockout whose length triples each time, shown by a
 * countdown timer. Most state lives in static fields and the "MyPrefs" preferences file, so static
 * helpers such as isBlocked and isSessionValid only work after onCreate has set prefs.
 */
package com.caldarex.candadoble;

import app.model.LoginError;
import retrofit2.Retrofit;
import util.AlertDialogs;
import app.logtype.LogEntryType;
import app.model.Platform;
import app.storage.AppLogStore;
import app.storage.EncryptedKeyStore;
import app.storage.KeyStore;
import app.storage.LockLogStore;
import app.storage.WorkOrderFileStore;
import app.storage.WorkOrderFileWriter;
import app.ui.whatsnew.ConfirmDialogFragment;
import app.ui.whatsnew.WhatsNewContent;
import storage.crypto.WorkOrderStorage;
import work.DailySyncScheduler;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.caldarex.candadoble.objects.MiLog;
import com.caldarex.candadoble.objects.ResultWSExt2;
import com.caldarex.candadoble.objects.Token;
import com.caldarex.candadoble.restclient.ApiService;
import com.caldarex.candadoble.restclient.ResponseCallback;
import com.caldarex.candadoble.restclient.RestClient;
import com.caldarex.candadoble.restclient.RestClientFactory;
import com.caldarex.candadoble.restclient.RestRequests;
import com.caldarex.vo.general.ResultWSExtVO;
import com.caldarex.vo.general.ResultWSVO;
import com.caldarex.vo.usuarios.InfoAccesoExtVO;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for the login screen; the static fields below outlive any single instance and are read
 * by the static helpers.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Retrofit client rebuilt by loadServerConfig each time a host and port are configured; every
     * REST call here creates its ApiService from it, so it must be built before the first login.
     */
    private static Retrofit serviceFactory;
    /**
     * Holds the base URL that loadServerConfig composes from scheme, host, port and the fixed
     * "/restws/webresources/" path.
     */
    private static RestClient apiConfig=new RestClient();
    public EditText userField;
    private EditText passwordField;
    Context appContext;
    AsyncTask loginTask;
    AsyncTask secondaryTask;
    /**
     * Session id accepted from the server; saveCredentials stores it under "sesion" and
     * openMainScreen passes it on.
     */
    String sessionId="";
    /**
     * Raw token string from the login reply, kept static so saveBlockState can persist it under
     * "tokenConnection".
     */
    private static String token="";
    /**
     * Read from "isSecureConnection" and picks https or http when the base URL is built.
     */
    private boolean secureConnection;
    private String imei;
    private TextView profileText;
    private TextView infoText;
    private Button loginButton;
    private TextView statusText;
    private Switch offlineSwitch;
    // Indica si se han aceptado o no los permisos al iniciar sesion
    private boolean permissionsAccepted=false;
    // versión servidor servicio web
    private int serverVersion=0;

    /**
     * Pattern: two-digit day, month and year, then 24-hour time with seconds.
     */
    static DateFormat logDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
    /**
     * Created in onCreate from the files directory; logMessage writes to it, so logging before
     * onCreate has no store to write to.
     */
    private static AppLogStore logRepository;

    // MainThread variables
    Thread mainThread;
    String mainThreadName;
    static long mainThreadId=0;
    private static int failedAttempts = 0;   // cuenta de intentos de conexion erroneos
    private static int blockCount=1;         // cuenta de tiempos de bloqueo 10, 30, 90 etc
    /**
     * Milliseconds left in the current lockout, refreshed by isBlocked and hasNoPriorAttempt and
     * read by startLockoutTimer as the countdown length.
     */
    private static long remainingBlockMillis =10000;
    private static long sessionStartMillis; // milisegundos de sesión iniciada por parte del servidor
    private static long bootElapsedTicks; // ticks del sistema entregados por elapsedRealtime() en el momento de inicio de sesión
    private static long lastConnectionAttemptMillis;    // ticks del sistema entregados por elapsedRealtime() en el último intento de conexión registrado
    TelephonyManager telephonyManager;
    private LockoutTimer lockoutTimer;
    // almacenes persistentes
    static SharedPreferences prefs;
    public static String userName = "";
    public static String password = "";
    private CheckBox rememberUserCheck;
    private CheckBox rememberPasswordCheck;
    // parámetros del servidor
    private String newHost;
    private int newPort;

    /**
     * Key validity in milliseconds; isSessionValid compares elapsed session time against it, so it
     * must be loaded (onCreate or saveKeyValidity) before that check.
     */
    private static Long keyValidityMillis;

    /**
     * Internal files directory, set in onCreate and used by the migration stores.
     */
    private static String filesPath="";
    ProgressDialog progressDialog;
    /**
     * Gate for the what's-new dialog; while false, version changes are recorded without showing
     * anything.
     */
    private boolean showWhatsNew=false;
    /**
     * Request code that links requestPhonePermissions to the branch handled in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 124;

    /**
     * Registered as a field initialiser because activity result launchers must be registered
     * before the activity is started; used only for the notification permission.
     */
    private ActivityResultLauncher<String> permissionLauncher=
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> onPermissionResult(isGranted));


    /**
     * Falls back to 24 h (86,400,000 ms) both when prefs has not been set yet and when
     * "validezLlavesKey" was never saved, so callers always get a non-null value.
     */
    public static Long getKeyValidityMillis(){
        Long result= null;
        if (prefs!=null) {
            if (prefs.getAll().containsKey("validezLlavesKey")) {
                result = prefs.getLong("validezLlavesKey", 86400000);
            }else{
                result = (long) 24 * 60 * 60 * 1000;
            }

        }else {
            result = (long) 24 * 60 * 60 * 1000;
        }
        return result;
    }

    /**
     * Returns "0" if the package lookup throws, so callers never see an exception.
     */
    private String getAppVersionName(){
        String result = "0";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            result=info.versionName;
        }catch (Exception e){

        }
        return result;
    }


    /**
     * Counts down a lockout once per second, writing the remaining time into statusText and
     * re-enabling the button at the end.
     */
    private class LockoutTimer extends CountDownTimer {
        private final String tag=LockoutTimer.class.getSimpleName();

        public LockoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Re-checks isBlocked instead of trusting the countdown, because a new failure may have
         * extended the block while this timer ran.
         */
        @Override
        public void onFinish() {
            if (!isBlocked()) {
                loginButton.setEnabled(true);
                statusText.setText("");
            }
        }

        /**
         * Formats days separately because formatElapsedTime only renders hours, minutes and
         * seconds; e.g. 90,061,000 ms gives "1 day, " and then 3,661,000 ms renders as "1:01:01".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            long millis = millisUntilFinished;
            StringBuilder sb = new StringBuilder();
            sb.setLength(0);

            // Only strictly more than one day adds a day prefix; exactly 24 h is shown as
            // "24:00:00".
            if (millis > 24 * 60 * 60 * 1000){
                //If there are days as part of the timer, pick them out and add them to the string
                long days = millis/(24 * 60 * 60 * 1000);

                sb.append(days);
                if(days>1) {
                    sb.append(" ").append(getResources().getString(ResourceIds.days)).append(", ");
                }else {
                    sb.append(" ").append(getResources().getString(ResourceIds.day)).append(", ");
                }

                //Now subtract the number of days from the total milliseconds to get the remaining time
                millis = millis%(24 * 60 * 60 * 1000);
            }

            // Rounds to whole seconds so a tick at 9,600 ms shows 0:10 instead of 0:09.
            sb.append(DateUtils.formatElapsedTime(Math.round((double)millis/1000)));

            statusText.setText(getResources().getString(ResourceIds.lockoutPrefix)+" "+ sb.toString()+" "+getResources().getString(ResourceIds.lockoutSuffix));
            statusText.setTextColor(getResources().getColor(StringIds.lockoutText));
        }
    }


    /**
     * Wires the views, loads prefs and, unless onboarding is still pending, runs migrations, the
     * reboot check and server-dependent setup in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLogin);
        this.appContext = this;
        mainThread = Thread.currentThread();
        mainThreadId = mainThread.getId();
        mainThreadName = mainThread.getName();
        logRepository = new AppLogStore(getFilesDir().getPath());
        progressDialog = new ProgressDialog(this);
        // Must be set before restoreCredentialCheckboxes, checkBootTime and every static helper,
        // all of which read prefs without a null check.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        filesPath = getFilesDir().getPath();
        userField = findViewById(ViewIds.userInput);
        passwordField = findViewById(ViewIds.passwordInput);
        loginButton = findViewById(ViewIds.loginButton);
        rememberUserCheck = findViewById(ViewIds.rememberUserCheck);
        rememberPasswordCheck = findViewById(ViewIds.rememberPasswordCheck);
        statusText = findViewById(ViewIds.statusText);
        profileText = findViewById(ViewIds.profileText);
        infoText = findViewById(ViewIds.infoText);

        statusText.setText("");
        offlineSwitch = findViewById(ViewIds.offlineSwitch);
        offlineSwitch.setChecked(false);
        offlineSwitch.setOnCheckedChangeListener((view,isChecked) -> {
        });

        // Onboarding /Intro
        SharedPreferences onboardingPrefs =
                getSharedPreferences("prefs", Context.MODE_PRIVATE);

        boolean onboardingDone =
                onboardingPrefs.getBoolean("onboarding_done", false);

        // Until onboarding is marked done the intro screen replaces this one, and the early return
        // skips all setup below.
        if (!onboardingDone) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }


        // Order matters: data files are migrated before checkBootTime may clear stored orders, and
        // the server config is read only after that.
        restoreCredentialCheckboxes();
        migrateDataFiles();
        checkBootTime();

        // recuperar permisos aceptados
        permissionsAccepted =loadPermissionsAccepted();
        // servidor de conexión a la base de datos,
        loadServerConfig();
        // Server-dependent setup runs only with a configured host and port; otherwise
        // loadServerConfig has already opened the configuration screen.
        if(!newHost.equals("") && newPort !=0){
            // Reads the stored lock log and then deletes its file, so each launch starts with no
            // lock log.
            LockLogStore lockLogStore = new LockLogStore(getFilesDir().getPath());
            lockLogStore.readAll();
            lockLogStore.deleteFile();
            // obtener el imei de telefono
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // guardar preferencia de usuario para el orden de la pantalla principal de ordenes de trabajo
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Writes the default order for the main work-order screen only when no value exists,
            // leaving any user choice untouched.
            String valorPref = sharedPreferences.getString(this.getString(ResourceIds.prefMainScreenOrderKey), "");
            if (valorPref.equalsIgnoreCase("")) {
                try {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(this.getString(ResourceIds.prefMainScreenOrderKey), this.getString(ResourceIds.prefMainScreenOrderDefault));
                    editor.commit();
                } catch (Exception e) {
                    Log.e("LoginActivity", "Exception guardar preferencia pantalla principal órdenes de trabajo: " + e.getMessage());
                }
            }
            // validez de las llaves en milisegundos
            keyValidityMillis = getKeyValidityMillis();
            long timeNow = SystemClock.elapsedRealtime();
            Date fechaElapsed = new Date(SystemClock.elapsedRealtime());

            // The what's-new logic compares this version name with the last one recorded as shown.
            String versionApp = getAppVersionName();
            String versionAppAnterior = WhatsNewContent.WhatsNewPrefs.getLastShownVersion(this);
            // Read before being set, so on the very first launch appLaunchDone is false and no
            // what's-new dialog is shown.
            boolean appLaunchDone = sharedPreferences.getBoolean("APP_LAUNCH_DONE", false);

            if (!appLaunchDone) {
                sharedPreferences.edit()
                        .putBoolean("APP_LAUNCH_DONE", true)
                        .apply();
            }


            // With no recorded version the current one is stored at once, so the next check
            // compares against it; the dialog appears here only on a later launch.
            if (versionAppAnterior == null) {
                // Primera vez
                if (appLaunchDone) {
                    if (showWhatsNew) {
                        showWhatsNew(versionApp);
                    }
                }
                WhatsNewContent.WhatsNewPrefs.setLastShownVersion(this, versionApp);
            } else {
                // On a version change the version is not recorded here; saveAppVersion records it
                // when the dialog is confirmed, so the dialog returns until confirmed.
                if (showWhatsNew && !versionApp.equals(versionAppAnterior)) {
                    showWhatsNew(versionApp);
                }
            }

            // Requests notification permission and fetches the messaging token; the token is only
            // logged here and not stored.
            requestNotificationPermission();
            // FCM
            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w("FCM", "No se pudo obtener el token", task.getException());
                            return;
                        }

                        String fcmToken = task.getResult();
                        Log.d("FCM", "Token FCM: " + fcmToken);
                    });


        }
    }

    /**
     * Acción del botón de acceso
     * @param view
     */
    public void onButtonAccederClick(View view) {
        // Offline mode opens the main screen with the literal session "offline" and skips
        // permissions and the server.
        if (offlineSwitch.isChecked()) {
            openMainScreen("offline");
        } else if (permissionsAccepted) {
            requestPermissionsAndReadImei();
        } else {
            showPermissionConfirmDialog();
        }
    }

    /**
     * Opens the password regeneration screen; nothing on this screen changes.
     */
    public void onButtonRegenerarContrasenyaClick(View view) {
        Intent intent=new Intent(getApplicationContext(),RegenerarContrasenyaActivity.class);
        startActivity(intent);
    }

    /**
     * Tints the configuration, manuals and about icons with one colour.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MiscIds.loginMenu, menu);

        // Each id must exist in the inflated menu, or findItem returns null.
        int[] iconsIds = new int[] { ViewIds.menuConfig, ViewIds.menuManuals, ViewIds.menuAbout};
        for (int i : iconsIds) {
            Drawable drawable = menu.findItem(i).getIcon();
            // mutate gives this drawable its own state, so the colour filter does not alter other
            // users of the same drawable resource.
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(StringIds.menuIconTint), PorterDuff.Mode.SRC_IN);
        }

        return true;
    }

    /**
     * Cancels any pending task so it cannot touch views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loginTask!=null) {
            loginTask.cancel(true);
        }

        if(secondaryTask!=null) {
            secondaryTask.cancel(true);
        }
    }

    /**
     * Routes the three menu entries to their screens; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ViewIds.menuConfig) {
            openConfigScreen();
            return true;
        }
        if (itemId == ViewIds.menuManuals) {
            openManualsScreen();
            return true;
        }
        if (itemId == ViewIds.menuAbout) {
            openAboutScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels pending tasks when the screen leaves the foreground; onStop and onDestroy repeat
     * this.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // cancelar loginTask si no se ha completado
        if(loginTask!=null) {
            loginTask.cancel(true);
        }

        if(secondaryTask!=null) {
            secondaryTask.cancel(true);
        }
    }

    /**
     * Recibe los eventos relacionados con los permisos solicitados
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request made by requestPhonePermissions starts the server-version call; other
        // codes, including the IMEI request from getImei, go to the superclass.
        if (requestCode == permissionRequestCode) {
            // Required permissions are pre-filled as granted because only missing ones were
            // requested; results actually returned then overwrite these entries.
            Map<String, Integer> permissionLookup = new HashMap<>();
            permissionLookup.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            permissionLookup.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
            if (Build.VERSION.SDK_INT >= 31) {
                permissionLookup.put(Manifest.permission.BLUETOOTH_CONNECT, PackageManager.PERMISSION_GRANTED);
                permissionLookup.put(Manifest.permission.BLUETOOTH_SCAN, PackageManager.PERMISSION_GRANTED);
            }

            // grantResults is parallel to permissions, so index i of both refers to the same
            // permission.
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                permissionLookup.put(permission, grantResults[i]);
            }
            // Location and phone state are required everywhere; on API 31 and above both Bluetooth
            // permissions are also required.
            if (permissionLookup.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    permissionLookup.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // Phone state is checked again against the system before the server call, and the
                // login stops silently if it is not granted.
                if (Build.VERSION.SDK_INT < 31) {
                    int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    fetchServerVersion();
                } else if (permissionLookup.get(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                        permissionLookup.get(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                    int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    fetchServerVersion();
                } else {
                    // A denied Bluetooth permission on API 31 and above ends the login with the
                    // denied dialog.
                    showPermissionDeniedDialog();
                }
            } else {
                showPermissionDeniedDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reloads remembered user and password when returning to this screen, for example after the
     * change-password screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        restoreCredentialCheckboxes();
    }


    /**
     * Reloads server config each time the screen shows, so edits from the configuration screen
     * take effect, then reapplies any pending lockout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadServerConfig();
        // Lockout and profile handling need a configured server, as in onCreate.
        if (!newHost.equals("") && 0 != newPort) {

            // sin intento previo registrado: se guarda el estado de bloqueo y se inicia el bloqueo
            if (hasNoPriorAttempt()) {
                saveBlockState();
                startLockout();
            }

            // bloqueo pendiente de completar
            if (isBlocked()) {
                startLockout();
            }
            // Shows the configured profile name when one has been saved.
            if (prefs.getAll().containsKey("newNameProfile")) {
                profileText.setText(getString(ResourceIds.profileLabel)+" "+prefs.getString("newNameProfile", ""));
                loadServerConfig();
            }

            // Offline mode is always turned off on return, so it must be chosen again for each
            // entry.
            offlineSwitch.setChecked(false);

        }
    }

    /**
     * Same cancellation as onPause, for the stopped state.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(loginTask!=null) {
            loginTask.cancel(true);
        }
        if(secondaryTask!=null) {
            secondaryTask.cancel(true);
        }
    }





    /**
     * Loads persisted attempt data into the static fields and reports whether no attempt time is
     * recorded; in that case it also sets remainingBlockMillis to the duration for the current
     * blockCount, so the first resume on a fresh install locks for 10 s with the initial count of
     * 1.
     */
    private boolean hasNoPriorAttempt() {

        // completa los ticks y las cuentas de bloqueos y errores de conexión
        if (prefs.getAll().containsKey("milisUltimoIntentoConexion")) {
            lastConnectionAttemptMillis = prefs.getLong("milisUltimoIntentoConexion", 0);
            blockCount = prefs.getInt("bloqueoAppNVeces", 1);
            failedAttempts = prefs.getInt("cuentaIntentosFallidos", 1);
        }

        // A zero timestamp means neither saveBlockState nor a stored attempt time exists.
        if (0 == lastConnectionAttemptMillis) {
            remainingBlockMillis = getBlockDurationMillis(blockCount);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Indica si la aplicación sigue bloqueada por intentos fallidos
     * y actualiza el tiempo de bloqueo restante
     */
    public static boolean isBlocked() {
        // Refreshes counts from prefs so the static state matches what other instances or earlier
        // runs saved.
        if (prefs.getAll().containsKey("milisUltimoIntentoConexion")) {
            lastConnectionAttemptMillis = prefs.getLong("milisUltimoIntentoConexion", 0);
            blockCount = prefs.getInt("bloqueoAppNVeces", 1);
            failedAttempts = prefs.getInt("cuentaIntentosFallidos", 0);
        }
        // A count of 0 is set after a successful login and means no block; returning here also
        // keeps getBlockDurationMillis from being called with 0.
        if (blockCount == 0) {
            return false;
        }
        // The attempt time is an elapsedRealtime value, so the difference counts time since the
        // last attempt regardless of wall clock changes.
        long elapsedSinceAttempt = SystemClock.elapsedRealtime() - lastConnectionAttemptMillis;
        // elapsedRealtime restarts at boot, so a negative difference means a reboot; the attempt
        // time is reset to now and the full block applies again.
        if (elapsedSinceAttempt < 0) {
            // Reinicio del teléfono: el bloqueo vuelve a contar entero desde ahora
            lastConnectionAttemptMillis = SystemClock.elapsedRealtime();
            prefs.edit().putLong("milisUltimoIntentoConexion", lastConnectionAttemptMillis).commit();
            elapsedSinceAttempt = 0;
        }
        // Example: blockCount 2 gives 30,000 ms; an attempt saved at 100,000 and now at 115,000
        // leaves 15,000 ms, so this returns true with remainingBlockMillis 15,000.
        long blockDuration = getBlockDurationMillis(blockCount);
        if (elapsedSinceAttempt < blockDuration) {
            remainingBlockMillis = blockDuration - elapsedSinceAttempt;
            return true;
        }
        return false;
    }


    /**
     * Runs when the device has rebooted since the last saved session or none was saved, clearing
     * stored work orders through WorkOrderStorage.
     */
    private void initModules() {
        WorkOrderStorage.clearOrders(this);
        WorkOrderStorage.clearOrders(this);
    }



    /**
     * Carga el host configurado en el servicio web
     */
    private void loadServerConfig() {
        // Without prefs the values fall back to empty host, port 0 and plain http, which leads to
        // the configuration screen.
        if (prefs != null) {
            newHost = prefs.getString("newHost", "");
            newPort = prefs.getInt("newPort", 0);
            secureConnection = prefs.getBoolean("isSecureConnection", false);
        } else {
            newHost = "";
            newPort = 0;
            secureConnection = false;
        }
        // An empty host or port 0 opens the configuration screen instead of building a client;
        // callers test the same condition before server-dependent work.
        if (newHost.equals("") || newPort == 0) {
            openConfigScreen();
        } else {
            // Base URL is scheme, host, colon, port and the fixed "/restws/webresources/" path.
            String fullHost;
            if (secureConnection) {
                fullHost = "https://" + newHost + ":" + newPort + "/restws/webresources/";
            } else {
                fullHost = "http://" + newHost + ":" + newPort + "/restws/webresources/";
            }
            // RestClient gets the full URL while RestClientFactory receives scheme, domain and
            // port separately before buildClient produces the Retrofit instance used by every
            // request.
            apiConfig.setBaseUrl(fullHost);
            new RestClientFactory();
            RestClientFactory.setServerScheme(secureConnection?"https://":"http://");
            RestClientFactory.setServerDomain(newHost);
            RestClientFactory.setServerPort(newPort);
            serviceFactory = RestClientFactory.buildClient();
        }

    }

    //region Mensajes de error
    private void openStoreListing() {
        // Opens the app's store page; the new-task flag lets it start outside this activity's
        // task.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=com.caldarex.candadoble"));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    /**
     * Every error text here is shown through AlertDialogs.showLocalizedError.
     */
    private void showToast(String msg) {
        AlertDialogs.showLocalizedError(this, msg);
    }

    /**
     * Counts a failed login; every third failure resets the counter, raises blockCount and saves
     * the attempt time, which starts a lockout. Example: after a successful login blockCount is 0;
     * three failures make it 1 (10 s block), three more make it 2 (30 s).
     */
    private void registerFailedAttempt() {
        LoginActivity.failedAttempts++;
        saveFailedAttempts();

        // The persisted block state is written before isBlocked reads it back, so the new count
        // and attempt time are what it sees.
        if (LoginActivity.failedAttempts >= 3) {
            LoginActivity.failedAttempts = 0;
            LoginActivity.blockCount++;
            saveBlockState();

            if (isBlocked()) {
                // Límites superados
                startLockout();
            }
        } else {
            // Below the limit the button is re-enabled and the remaining tries shown.
            updateFailedAttemptsMessage();
            loginButton.setEnabled(true);
        }
    }

    /**
     * Shows how many of the three tries remain, choosing the plural texts when two remain and the
     * singular texts otherwise.
     */
    private void updateFailedAttemptsMessage() {
        // Muestra los intentos restantes
        if (LoginActivity.failedAttempts > 3 || LoginActivity.failedAttempts > 0) {
            // Example: one failure gives 3 - 1 = 2, the plural form.
            int remaining = 3 - LoginActivity.failedAttempts;
            statusText.setText((remaining == 2 ? getResources().getString(ResourceIds.attemptsLeftPrefixPlural) : getResources().getString(ResourceIds.attemptsLeftPrefixSingular)) + " " + remaining
                    + (remaining == 2 ? " " + getResources().getString(ResourceIds.attemptsLeftSuffixPlural) : " " + getResources().getString(ResourceIds.attemptsLeftSuffixSingular)));
            statusText.setTextColor(getResources().getColor(StringIds.failedAttemptsText));
        }
    }

    /**
     * Maps known server error codes to localized texts; any other code is shown as its enum name.
     */
    private void showErrorMessage(LoginError errorCode) {
        String message;
        switch (errorCode) {
            case ERROR_IMEI:
                message = getResources().getString(ResourceIds.errorImei);
                break;
            case ERROR_NO_AUTORIZADO:
                message = getResources().getString(ResourceIds.errorNotAuthorized);
                break;
            case ERROR_BLOQUEO_TEMPORAL:
                message = getResources().getString(ResourceIds.errorTemporaryLock);
                break;
            case ERROR_NO_ACTIVO:
                message = getResources().getString(ResourceIds.errorNotActive);
                break;
            case ERROR_SOLICITAR_AUTORIZACION:
                message = getResources().getString(ResourceIds.errorRequestAuthorization);
                break;
            default:
                message = errorCode.toString();
        }
        showToast(message);
    }

    /**
     * Parses a twelve-digit string of two-digit day, month, year, hour, minute and second into
     * epoch milliseconds in the device time zone; shorter or non-numeric input throws.
     */
    private long parseTimestamp(String timestamp) {
        // Each field is two characters starting at an even offset, so day is 0-1, month 2-3, up to
        // seconds at 10-11.
        int day = Integer.valueOf(timestamp.substring(0, 2));
        int month = Integer.valueOf(timestamp.substring(2, 4));
        int year = 2000 + Integer.valueOf(timestamp.substring(4, 6));
        int hour = Integer.valueOf(timestamp.substring(6, 8));
        int minute = Integer.valueOf(timestamp.substring(8, 10));
        int second = Integer.valueOf(timestamp.substring(10, 12));
        // Calendar months start at zero, hence month - 1; the year gets 2000 added because only
        // two digits are sent.
        Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    /**
     * Static so other classes can log; entries are tagged with the main thread id recorded in
     * onCreate and written to the store created there.
     */
    public static void logMessage(LogEntryType tipo, String texto) {
        MiLog miLog = new MiLog();
        miLog.setTipoLog(tipo);
        miLog.setDescripcion(texto);
        miLog.setNumThread(mainThreadId);
        logRepository.addLog(miLog);
    }
    //endregion


    private void showWhatsNew(String currentVersion) {

        // Builds the dialog message and feature list for the current version.
        Pair<String, java.util.List<WhatsNewContent.Feature>> notif =
                WhatsNewContent.buildDialogContent(currentVersion, appContext);

        String mensaje = notif.first;
        java.util.List<WhatsNewContent.Feature> caracteristicas = notif.second;

        FragmentManager mgr = getSupportFragmentManager();
        ConfirmDialogFragment dialog =
                new ConfirmDialogFragment(mensaje, () -> {
                    saveAppVersion();
                });

        dialog.setFeatures(caracteristicas);
        dialog.show(mgr, "whats_new");
    }

    /**
     * Runs after the server version is known: marks permissions accepted, hides the keyboard,
     * validates fields and sends the login request built from the form and device data.
     */
    private void attemptLogin() {
        // Persisting acceptance here makes the next button press skip the confirmation dialog.
        this.permissionsAccepted = true;
        this.savePermissionsAccepted();
        // getCurrentFocus can be null when nothing has focus; the empty catch lets the login
        // continue anyway.
        try {
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }

        // With an empty field the progress dialog started by fetchServerVersion is dismissed and
        // the button is re-enabled.
        if(validateFields()){
            String versionName = "";
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Only the user name is trimmed; the password is sent exactly as typed.
            userName = userField.getText().toString().trim();
            password = passwordField.getText().toString();
            InfoAccesoExtVO vo = new InfoAccesoExtVO();
            vo.setUsuario(userName);
            vo.setClave(password);
            vo.setMarca(android.os.Build.MANUFACTURER);
            vo.setModelo(Build.MODEL);
            vo.setOs("Android "+ Build.VERSION.RELEASE);
            // imei may be null when neither the system nor the saved copy supplied one.
            vo.setImei(imei);
            vo.setTipoApp(Platform.ANDROID.ordinal());
            vo.setVersionApp("ICAT779."+versionName);

            // Hacer login
            if (serverVersion >= 9){
                // Servers reporting version 9 or higher use the extended endpoint; lower or
                // unknown (0) versions use the older one.
                loginNewApi(vo);
            }else {
                loginLegacyApi(vo);
            }
        }else{
            hideProgressDialog();
            loginButton.setEnabled(true);
        }
    }

    /**
     * Inicia un intento de login.
     * El resultado se interpreta según el LoginError devuelto por el servidor.
     */
    private void loginNewApi(InfoAccesoExtVO vo) {
        // Sends the extended login; a successful reply is matched by type, a network failure falls
        // back to the offline path.
        ApiService apiService =
                serviceFactory.create(ApiService.class);

        // A String body is a token whose payload is decoded only for logging; a ResultWSExt2 body
        // carries the login result.
        new RestRequests(apiService,1, new ResponseCallback() {
            @Override
            public void onSuccess(Object body) {
                if (body instanceof String){
                    token = (String) body;
                    String payload = decodeTokenPayload(token);
                    Token objToken = new Gson().fromJson(payload,Token.class);
                    Log.e("LoginActivity", "objToken: " + objToken.getName());

                }
                if (body instanceof ResultWSExt2){
                    ResultWSExt2 result= (ResultWSExt2) body;
                    hideProgressDialog();
                    // The session id must start with the user name plus "-TR", ignoring case;
                    // otherwise the reply counts as a failed attempt even without a network error.
                    if (result.getIdSesion() != null && result.getIdSesion().toUpperCase().startsWith(userName.toUpperCase() + "-TR")) {
                        // Session data, IMEI, card code and key validity are saved before the
                        // result is examined, so they are stored even for password-change and
                        // update replies.
                        applyServerSession(result.getIdSesion(), result.getImei(),result.getCardCode(),result.getValidezLlaves());

                        // On "OK" the main screen opens; a password-change code opens that screen,
                        // and a mandatory-update code shows the update dialog without counting a
                        // failure.
                        if (result.getResultado().equals("OK")) {
                            loginButton.setEnabled(true);
                            openMainScreen(sessionId);
                        } else if (result.getCodigoError().equals(LoginError.CAMBIO_PWD)) {
                            loginButton.setEnabled(true);
                            openChangePasswordScreen(sessionId);
                        } else if (result.getCodigoError().equals(LoginError.ERROR_ACTUALIZACION_OBLIGATORIA)) {
                            // The failed attempt is counted only if the user picks "later" in the
                            // update dialog.
                            showUpdateDialog(getResources().getString(ResourceIds.mandatoryUpdate));
                        } else {
                            showErrorMessage(result.getCodigoError());
                            registerFailedAttempt();
                        }
                    } else {
                        // Without a valid session id the error code from the reply is shown and
                        // counted.
                        showErrorMessage(result.getCodigoError());
                        registerFailedAttempt();
                    }

                }

            }

            @Override
            public void onFailure(Throwable t) {
                // Network failure hides the progress dialog and lets showOfflineMessage decide
                // whether a cached session allows offline entry.
                hideProgressDialog();
                showOfflineMessage();
            }
        }).loginExtended(vo);
    }
    /**
     * Same flow as loginNewApi for older servers, except the session id arrives in the error
     * detail field and may carry the IMEI.
     */
    private void loginLegacyApi(InfoAccesoExtVO vo) {
        ApiService apiService =
                serviceFactory.create(ApiService.class);

        new RestRequests(apiService,1, new ResponseCallback() {
            @Override
            public void onSuccess(Object body) {

                // The decoded token is not used further on this path.
                if (body instanceof String){
                    token = (String) body;
                    String payload = decodeTokenPayload(token);
                    Token objToken = new Gson().fromJson(payload,Token.class);
                }
                if (body instanceof ResultWSExtVO){
                    ResultWSExtVO result= (ResultWSExtVO) body;
                    hideProgressDialog();
                    // A detail that does not start with the user name plus "-TR" means no session
                    // was granted.
                    if (result.getDetalleError() != null && result.getDetalleError().toUpperCase().startsWith(userName.toUpperCase() + "-TR")) {
                        // La sesión llega en getDetalleError()
                        applyLegacySession(result.getDetalleError());

                        if (result.getResultado().equals("OK")) {
                            loginButton.setEnabled(true);
                            openMainScreen(sessionId);
                        } else if (result.getCodigoError().equals(LoginError.CAMBIO_PWD)) {
                            loginButton.setEnabled(true);
                            openChangePasswordScreen(sessionId);
                        } else if (result.getCodigoError().equals(LoginError.ERROR_ACTUALIZACION_OBLIGATORIA)) {
                            showUpdateDialog(getResources().getString(ResourceIds.mandatoryUpdate));
                        } else {
                            showErrorMessage(result.getCodigoError());
                            registerFailedAttempt();
                        }
                    } else {
                        showErrorMessage(result.getCodigoError());
                        registerFailedAttempt();
                    }

                }

            }

            @Override
            public void onFailure(Throwable t) {
                hideProgressDialog();
                showOfflineMessage();
            }
        }).login(vo);
    }

    /**
     * Disables the login button and starts a countdown of remainingBlockMillis, so callers must
     * refresh that value first (isBlocked or hasNoPriorAttempt).
     */
    private void startLockout() {
        loginButton.setEnabled(false);
        startLockoutTimer();
    }

    //region Gestión de permisos
    private boolean addPermissionIfMissing(List list, String permission) {
        // Adds the permission to the list only when it is not yet granted; the method returns true
        // in every case.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            list.add(permission);
        }
        // With true always returned, callers' negated checks never add their labels.
        return true;
    }

    /**
     * Muestra un dialog con opción de continuar o cancelar el login.
     * Si se acepta se invoca a requestPermissionsAndReadImei.
     */
    private void showPermissionConfirmDialog() {
        // The non-cancelable dialog forces an explicit choice; cancel does nothing, leaving the
        // login not started.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getResources().getString(ResourceIds.permissionsConfirm));
        alertDialog.setPositiveButton(getResources().getString(ResourceIds.accept),
                (dialogInterface, i) -> {
                    // requestPermissionsAndReadImei always returns true, so the flag is persisted
                    // after each accept.
                    if (!requestPermissionsAndReadImei()) {
                        return;
                    }
                    savePermissionsAccepted();
                });
        alertDialog.setNegativeButton(getResources().getString(ResourceIds.cancel),
                (dialog,i)-> {
                    return;
                });
        Dialog dialog = alertDialog.create();
        // Back and outside taps cannot dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Se muestra cuando no se puede acceder a los permisos del teléfono y con ello cuando no es posible recuperar la versión del servicio web
     */
    private void showPermissionDeniedDialog() {
        // Clearing and saving the flag makes the next button press show the confirmation dialog
        // again.
        permissionsAccepted = false;
        savePermissionsAccepted();
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(ResourceIds.permissionsDenied))
                .setPositiveButton("Ok", (dialog, which) -> {
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Revisar y solicitar permisos del teléfono
     * necesario para recibir la llamada onRequestPermissionsResult()
     */
    private void requestPhonePermissions() {
        // Collects only the missing permissions; Bluetooth scan and connect are included on API 31
        // and above only.
        List<String> arrayList = new ArrayList<>();
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (!addPermissionIfMissing(listPermissionsNeeded, Manifest.permission.READ_PHONE_STATE)) {
            arrayList.add("Manage Calls");
        }
        if (!addPermissionIfMissing(listPermissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION)) {
            arrayList.add("Show Location");
        }
        if (!addPermissionIfMissing(listPermissionsNeeded, Manifest.permission.WRITE_SETTINGS)) {
            arrayList.add("Show Settings");
        }
        if (Build.VERSION.SDK_INT >= 31) {
            if (!addPermissionIfMissing(listPermissionsNeeded, Manifest.permission.BLUETOOTH_SCAN)) {
                arrayList.add("Bluetooth scan");
            }
            if (!addPermissionIfMissing(listPermissionsNeeded, Manifest.permission.BLUETOOTH_CONNECT)) {
                arrayList.add("Bluetooth connect");
            }
        }
        // requestPermissions, and so onRequestPermissionsResult, runs only when at least one
        // permission is missing.
        if (listPermissionsNeeded.size() > 0) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), permissionRequestCode);
        }
    }


    /**
     * Opens the about screen.
     */
    private void openAboutScreen(){
        Intent intent = new Intent(getApplicationContext(), AcercaDeActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the manuals download screen.
     */
    private void openManualsScreen() {
        Intent intent = new Intent(this, DescargaManualesActivity.class);
        startActivity(intent);
    }

    // ==================== Configuración ====================
    private void openConfigScreen() {
        // Opens the web service configuration screen, where host, port and scheme are set.
        Intent intent = new Intent(getApplicationContext(), ConfigWebServiceActivity.class);
        startActivity(intent);
    }

    //==================== Guardar datos ====================

    private void saveAppVersion(){

        // Records the running version as shown, so the what's-new dialog is not repeated for it.
        String currentVersionCode = getAppVersionName();
        WhatsNewContent.WhatsNewPrefs.setLastShownVersion(this, currentVersionCode);
    }

    /**
     * Persists permissionsAccepted under "permisosAceptados"; loadPermissionsAccepted reads it
     * back in onCreate.
     */
    void savePermissionsAccepted() {
        // save permisos aceptados
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("permisosAceptados", permissionsAccepted);
            editor.commit();
        } catch (Exception e) {
            this.showToast(getResources().getString(ResourceIds.errorSavePreferences) + " " + e.getMessage());
            progressDialog.dismiss();
        }

    }

    /**
     * Stores only the failure count; the attempt time is written by saveBlockState.
     */
    private static void saveFailedAttempts() {
        long currentElapsed = SystemClock.elapsedRealtime();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("cuentaIntentosFallidos", LoginActivity.failedAttempts);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the boot-relative tick and the server's session start time as a pair; isSessionValid
     * later adds elapsed ticks to the server time to get the current time without trusting the
     * device clock.
     */
    private void saveSessionTimes(String encodedTimestamp) {
        // salva el tiempo de inicio de la aplicación, y el ultimo acceso. Lo necesita para poder implementar la logica de caducidad de llaves de cifrado impuesta por el servidor
        long currentElapsed = SystemClock.elapsedRealtime();
        // Parsed before the try block, so a malformed timestamp throws instead of showing a toast.
        long sessionStartEpoch = parseTimestamp(encodedTimestamp);
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("ticksDesdeEncendido", currentElapsed);
            editor.putLong("milisIniSesionServ", sessionStartEpoch);
            editor.putLong("milisUltimaConexion", currentElapsed);
            editor.commit();
        } catch (Exception e) {
            this.showToast(getResources().getString(ResourceIds.errorSaveSessionTimes) + " " + e.getMessage());
        }
    }

    /**
     * Records now as the attempt time together with both counters and the token; isBlocked
     * measures the block from this time.
     */
    private static void saveBlockState(){
        long currentElapsed = SystemClock.elapsedRealtime();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("milisUltimoIntentoConexion", currentElapsed);
            editor.putInt("bloqueoAppNVeces", blockCount);
            editor.putInt("cuentaIntentosFallidos", failedAttempts);
            editor.putString("tokenConnection", token);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Called on every accepted session, stores times and credentials, then clears the counters so
     * isBlocked returns false at once.
     */
    private void saveSessionAndReset(String timestamp) {
        saveSessionTimes(timestamp);
        saveCredentials(rememberUserCheck.isChecked(),rememberPasswordCheck.isChecked());
        // A count of 0 means not blocked; the next three failures make it 1, the 10 s block.
        blockCount = 0;
        failedAttempts = 0;
        saveBlockState();

    }
    /**
     * Saves or removes the user and password depending on the checkboxes, together with the
     * current session id.
     */
    protected void saveCredentials(boolean rememberUser,boolean rememberPassword) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            if (rememberUser) {
                editor.putString("userKey", userField.getText().toString().trim());
            } else {
                editor.remove("userKey");
            }
            if (rememberPassword) {
                editor.putString("passKey", passwordField.getText().toString().trim());
            } else {
                editor.remove("passKey");
            }
            // Stored even when neither credential is remembered, under the key "sesion".
            editor.putString("sesion", sessionId);
            editor.commit();
            editor.commit();
        } catch (Exception e) {
            showToast(getResources().getString(ResourceIds.errorSaveCredentials) + " " + e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Ticks each checkbox when its value was restored, so saving after a new login keeps the same
     * choices.
     */
    protected void restoreCredentialCheckboxes(){
        if(restoreUser()){
            rememberUserCheck.setChecked(true);
        }else{
            rememberUserCheck.setChecked(false);
        }

        if(restorePassword()){
            rememberPasswordCheck.setChecked(true);
        }else{
            rememberPasswordCheck.setChecked(false);
        }
    }

    /**
     * Clears the field first so no earlier text remains when no password is saved.
     */
    protected boolean restorePassword() {
        // Unlike restoreUser, the field is emptied even when nothing is stored.
        passwordField.setText("");
        if (prefs.getAll().containsKey("passKey")) {
            passwordField.setText(prefs.getAll().get("passKey").toString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaves the user field as it is when no user is stored.
     */
    protected boolean restoreUser() {
        if (prefs.getAll().containsKey("userKey")) {
            userField.setText( prefs.getAll().get("userKey").toString());
            return true;
        } else {
            return false;
        }

    }


    /**
     * Defaults to false when the key is missing, so the first login always shows the confirmation
     * dialog.
     */
    protected boolean loadPermissionsAccepted() {
        if (prefs.getAll().containsKey("permisosAceptados")) {
            return prefs.getBoolean("permisosAceptados",false);
        }
        return false;
    }

    /**
     * Stores the card code from the extended login; null is written as given.
     */
    protected void saveWiegandKey(String clave) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("wiegandKey", clave);
            editor.commit();
        } catch (Exception e) {
            this.showToast(getResources().getString(ResourceIds.errorSaveWiegandKey) + " " + e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Reads the device identifier when phone state permission is granted; otherwise requests it
     * with code 1010, which onRequestPermissionsResult hands to the superclass, and returns null.
     */
    public String getImei() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = null;

        // API 26 and above use getImei; older levels use getDeviceId.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            int permissionCheck = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                if (tm != null) {
                    try {
                        deviceid = tm.getImei();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // This request does not restart the login; the user must press the button again.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, 101 * 10);
            }

        } else{

            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

                if (tm != null) {
                    deviceid = tm.getDeviceId();
                }

            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, 101 * 10);
            }
        }
        // null means no permission, no telephony service, or an exception from getImei.
        return deviceid;
    }

    /**
     * Returns the IMEI saved by a previous run, treating an empty saved value as none.
     */
    protected String loadSavedImei() {
        if (prefs.getAll().containsKey("imeiKey")) {
            imei = prefs.getAll().get("imeiKey").toString();
            // Converting empty to null keeps the "no IMEI" case the same for both sources.
            if (imei != null && imei.equals("")) {
                imei = null;
            }
            return imei;
        } else {
            return null;
        }
    }

    /**
     * Keeps the IMEI so a later run can use it when the system no longer returns one.
     */
    protected void saveImei() {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("imeiKey", imei);
            editor.commit();
        } catch (Exception e) {
            this.showToast(getResources().getString(ResourceIds.errorSavePreferences) + " " + e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Converts the server validity from hours to milliseconds and stores it; e.g. "48" gives
     * 172,800,000 ms, null falls back to 24 h.
     */
    protected void saveKeyValidity(String validezLlaves) {
        if (validezLlaves != null) {
            // A non-numeric value throws NumberFormatException here, before the try block.
            keyValidityMillis = Long.valueOf(validezLlaves) * 60 * 60 * 1000;
        } else {
            keyValidityMillis = 24L * 60 * 60 * 1000;
        }
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("validezLlavesKey", keyValidityMillis);
            editor.commit();
        } catch (Exception e) {
            this.showToast(getResources().getString(ResourceIds.errorSaveKeyValidity) + " " + e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Moves keys and work orders from the older stores into their replacements and deletes the old
     * files, so each migration runs once.
     */
    private void migrateDataFiles() {
        // migrar llaves
        KeyStore keyStore = new KeyStore(filesPath);
        // Old keys are read and written to the encrypted store before the old file is deleted.
        if (keyStore.hasFile()) {
            List keys = keyStore.readAll();
            EncryptedKeyStore encryptedKeyStore = new EncryptedKeyStore(filesPath);
            encryptedKeyStore.saveAll(keys);
            keyStore.deleteFile();
        }

        // migrar ordenes
        WorkOrderFileStore legacyStore = new WorkOrderFileStore(filesPath);
        // Orders are copied through WorkOrderFileWriter before the old store is deleted.
        if (legacyStore.exists()) {
            List orders = legacyStore.loadAll();
            WorkOrderFileWriter writer = new WorkOrderFileWriter(filesPath);
            writer.saveOrders(orders);
            legacyStore.delete();
        }
    }
    //endregion

    //region tiempos de conexión
    public static boolean isSessionValid(){

        // Static check also used for offline entry; false when prefs was never set.
        boolean resultado=false;
        if (prefs==null){
            return resultado;
        }
            // Loads the saved server start time and boot tick into the static fields; if either
            // key is missing, earlier static values are used.
            if (prefs.getAll().containsKey("milisIniSesionServ") && prefs.getAll().containsKey("ticksDesdeEncendido")) {
                // ticks en forma milisegundos entregado por el servidor en el momento del acceso correcto
                sessionStartMillis = prefs.getLong("milisIniSesionServ", 0);
                // ticks en forma milisegundos entregado por el sistema (elapsed) en el momento del inicio de sesión
                bootElapsedTicks=prefs.getLong("ticksDesdeEncendido", 0);
                Date fechaInicio = new Date(sessionStartMillis);
                Date fechaBoot = new Date(bootElapsedTicks);
            }

            // A zero in either value means no session or one already expired and reset.
            if (bootElapsedTicks != 0 && sessionStartMillis != 0){
                // Momento en milisegundos desde el inicio del sistema (tiempo de encendido)
                long currentElapsed = SystemClock.elapsedRealtime();
                Date fecha = new Date(SystemClock.elapsedRealtime());
                // milisegundos actuales deberia ser:  milisegundos guardados en el instante de conectar al servidor + milisegundos corridos desde entonces hasta este instante
                long currentMillis = sessionStartMillis + (currentElapsed - bootElapsedTicks);
                Date fechaActual = new Date(currentMillis);
                // The difference equals currentElapsed - bootElapsedTicks; e.g. validity
                // 86,400,000, tick saved at 5,000,000 and now 50,000,000 gives 45,000,000, still
                // valid.
                if (currentMillis - sessionStartMillis >= keyValidityMillis) {
                    // Si ya pasaron las horas de validez de las llaves, se resetea el reloj
                    try {
                        // On expiry both times are zeroed and the sorted data list is cleared, so
                        // later checks fail at once until a new login.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("ticksDesdeEncendido", 0);
                        editor.putLong("milisIniSesionServ", 0);
                        editor.putString("json_list_sorted_data_id", "");
                        editor.commit();
                        editor.commit();
                    } catch (Exception e) {
                    }
                    resultado=false;
                } else {
                    resultado=true;
                }
            }else{
                resultado=false;
            }


        return resultado;
    }


    /**
     * Clears stored work orders when the saved boot tick is ahead of the current elapsedRealtime,
     * meaning a reboot, or when no tick was ever saved.
     */
    private void checkBootTime(){
        if (prefs.getAll().containsKey("ticksDesdeEncendido")) {
            bootElapsedTicks = prefs.getLong("ticksDesdeEncendido", 0);
            long currentElapsed = SystemClock.elapsedRealtime();
            // elapsedRealtime restarts from zero at boot, so it can only be smaller than the saved
            // tick after a reboot.
            if (currentElapsed < bootElapsedTicks) {
                // El equipo se ha reiniciado
                initModules();
            }
        } else {
            initModules();
        }
    }
    //endregion

    //region otros
    private void openChangePasswordScreen(String idSesion) {
        // Only the caller name is passed; the session id argument is not put in the intent.
        Intent intent = new Intent(getApplicationContext(), CambioPassActivity.class);
        intent.putExtra("activity", "LoginActivity");
        startActivity(intent);
    }

    /**
     * Starts the main screen with the session id, records the last real session id, and schedules
     * the daily sync from the stored server settings.
     */
    private void openMainScreen(String idSesion) {
        statusText.setText("");
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("sesion", idSesion);
        // The extra is true for server versions 8 and above; offline entry leaves serverVersion at
        // 0, giving false.
        intent.putExtra("VersionServidor", serverVersion >= 8);


        Log.d("LoginActivity", "Programando WorkManager diario 17:00 (sin disparo inmediato)");


        SharedPreferences prefs =
                getSharedPreferences(
                        "MyPrefs",
                        Context.MODE_PRIVATE
                );

        SharedPreferences.Editor edit = prefs.edit();

        // "offline" is never saved as the last session id, so the last real one survives offline
        // entries.
        if (idSesion != null && !"offline".equalsIgnoreCase(idSesion)) {
            edit.putString(
                    "LAST_IDSESION",
                    idSesion
            );
        }

        edit.apply();


        // Host, port and scheme come from the same preference keys loadServerConfig reads; the
        // hour argument is 17 and the minute 0.
        DailySyncScheduler.schedule(
                this,
                "ignored",
                prefs.getString("newHost", ""),
                prefs.getInt("newPort", 0),
                prefs.getBoolean("isSecureConnection", false),
                "ignored",
                10,
                0,
                17, // 17:00
                0
        );




        // This activity stays open, so returning goes back to the login screen.
        startActivity(intent);
    }

    /**
     * Replaces any running countdown so two timers never write the status text at once; ticks
     * every 1000 ms.
     */
    private void startLockoutTimer() {
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
            lockoutTimer = new LockoutTimer(remainingBlockMillis, 1000);
        } else {
            lockoutTimer = new LockoutTimer(remainingBlockMillis, 1000);
        }
        lockoutTimer.start();
    }


    /**
     * Calcula el tiempo de bloqueo para la n-esima ocasión
     * @param attemptCount número de intentos del bloqueo
     * @return duración del bloqueo en n-esima ocasión
     */
    public static long getBlockDurationMillis(int attemptCount) {
        // Recursive: n = 1 gives 10,000 ms, each higher n triples the last, so 2 gives 30,000 and
        // 3 gives 90,000; it expects n of at least 1.
        if (attemptCount == 1) {
            // El primer bloqueo es de 10 segundos
            return 10000;
        } else {
            // Los siguientes: el anterior triplicado
            return getBlockDurationMillis(attemptCount - 1) * 3;
        }
    }

    //endregion

    private void showOfflineMessage() {
        // A network failure still lets the user in when the cached session has not outlived the
        // key validity.
        if (LoginActivity.isSessionValid()) {
            openMainScreen("offline");
        } else {
            showToast(getResources().getString(ResourceIds.offlineLoginUnavailable));
        }
        loginButton.setEnabled(true);
    }

    /**
     * Resultado de la solicitud del permiso de notificaciones
     */
    private static void onPermissionResult(Boolean isGranted) {
    }
    /**
     * POST_NOTIFICATIONS exists only from API 33, so older levels ask nothing; the result goes to
     * onPermissionResult, which ignores it.
     */
    private void requestNotificationPermission() {
        // Asks only when not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int dado = ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
            );
            if (dado != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Resets the version to 0, shows the progress dialog and asks the server for its web service
     * version; either outcome then calls attemptLogin.
     */
    private void fetchServerVersion() {
        // Obtener versión del servidor (Leido del servicio web)
        serverVersion = 0;
        loginButton.setEnabled(false);
        showProgressDialog();
        ApiService apiService =
                serviceFactory.create(ApiService.class);
        new RestRequests(apiService,1, new ResponseCallback() {
            @Override
            public void onSuccess(Object body) {
                ResultWSVO result= (ResultWSVO) body;
                if (result.getResultado().equals("OK")) {
                    String versionServicioWeb = result.getDetalleError();
                    // Takes the second and third characters of the detail as the version, so
                    // characters "09" give 9 and choose the newer endpoint.
                    serverVersion = Integer.parseInt(versionServicioWeb.substring(1, 3));
                }
                // attemptLogin runs after the version is known, since it picks the endpoint from
                // serverVersion.
                attemptLogin();
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure serverVersion stays 0, so attemptLogin uses the older endpoint.
                attemptLogin();
            }
        }).fetchServerVersion("ICOR770",1);
    }

    /**
     * "Update" opens the store page; "later" counts the reply as a failed attempt.
     */
    private void showUpdateDialog(String mensaje) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(ResourceIds.updateTitle))
                .setMessage(mensaje)
                .setPositiveButton(ResourceIds.update, (dialog, which) -> {
                    openStoreListing();
                })
                .setNegativeButton(ResourceIds.later, (dialog, which) -> {
                    // Counts toward the three-failure lockout as a rejected login would.
                    this.registerFailedAttempt();
                })
                .show();
    }


    /**
     * Starts the permission request and reads the IMEI now, so a value is ready when the
     * permission callback leads to the login.
     */
    private boolean requestPermissionsAndReadImei() {
        requestPhonePermissions();
        imei = getImei();
        // Falls back to the saved IMEI when the system returns none; a fresh value is saved for
        // later runs.
        if (imei == null) {
            imei = loadSavedImei();
        } else {
            // Guardamos el IMEI en caso de que luego no pueda recuperarse
            saveImei();
        }
        try{
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);

        } catch (Exception e) {
        }
        // Always returns true.
        return true;
    }

    /**
     * Requires a user name and password that are not blank after trimming, showing an attention
     * dialog for the first empty one.
     */
    private boolean validateFields() {
        if (userField.getText().toString().trim().isEmpty()) {
            AlertDialogs.showAttention(this, getResources().getString(ResourceIds.emptyUser));
            return false;
        }
        else if (passwordField.getText().toString().trim().isEmpty()) {
            AlertDialogs.showAttention(this, getResources().getString(ResourceIds.emptyPassword));
            return false;
        }
        return  true;
    }

    /**
     * A new dialog is created each time, so hideProgressDialog always acts on the latest one.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(ResourceIds.connecting));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back dismisses the dialog and re-enables the button; returning true consumes the key so
        // the activity is not closed.
        progressDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_BACK && !keyEvent.isCanceled()) {
                if (progressDialog.isShowing()) {
                    if (loginTask != null) {
                        loginTask.cancel(true);
                    }
                    progressDialog.dismiss();
                    loginButton.setEnabled(true);
                }
                return true;
            }
            return false;
        });
        progressDialog.show();
    }

    /**
     * Checking isShowing makes repeated calls harmless.
     */
    private void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sesión en formato antiguo: el identificador puede incluir el IMEI tras "imei"
     */
    private void applyLegacySession(String idSesion) {
        // The search for "imei" is case-sensitive on the original id.
        int imeiIndex = idSesion.indexOf("imei");
        String encodedTimestamp;
        if (imeiIndex > -1) {
            // Example: id "U1-TR" + twelve digits + "imei" + digits; "imei" is at 17, so the IMEI
            // starts at 21, upper-cased, and the timestamp is the text from index 5 up to 17.
            imei = idSesion.toUpperCase().substring(imeiIndex + 4);
            saveImei();
            // The timestamp lies between the last "-TR" and "imei", so the IMEI suffix is not
            // parsed as time.
            encodedTimestamp = idSesion.substring(idSesion.lastIndexOf("-TR") + 3, imeiIndex);
        } else {
            // Without "imei" everything after the last "-TR" is the timestamp.
            encodedTimestamp = idSesion.substring(idSesion.lastIndexOf("-TR") + 3);
        }
        sessionId = idSesion;
        saveSessionAndReset(encodedTimestamp);
    }

    /**
     * Saves the IMEI only when the server sends one, then stores card code and key validity before
     * the session, so isSessionValid uses the new validity.
     */
    private void applyServerSession(String idSesion, String nuevoImei, String codigoNfc, String validezLlaves) {
        if (nuevoImei != null) {
            imei = nuevoImei;
            saveImei();
        }
        // The card code is stored even when null.
        saveWiegandKey(codigoNfc);
        saveKeyValidity(validezLlaves);
        // Everything after the last "-TR" is the timestamp that parseTimestamp expects.
        String encodedTimestamp = idSesion.substring(idSesion.lastIndexOf("-TR") + 3);
        sessionId = idSesion;
        saveSessionAndReset(encodedTimestamp);
    }

    /**
     * Returns the middle, dot-separated part of the token as text; a token without a dot throws
     * ArrayIndexOutOfBoundsException.
     */
    private String decodeTokenPayload(String token) {
        // Un token JWT tiene 3 partes separadas por puntos
        // La segunda parte es el payload en base64

        String[] parts = token.split("\\.");
        // Index 1 is the payload between the first and second dot.
        String base64Payload = parts[1];

        // Decodificar de base64
        String payload = decodeBase64(base64Payload);

        return payload;
    }

    /**
     * Decodes with the URL-safe alphabet, where '-' and '_' replace '+' and '/', and reads the
     * bytes as UTF-8.
     */
    private String decodeBase64(String base64String) {
        byte[] decodedBytes = Base64.decode(base64String, Base64.URL_SAFE);
        return new String(decodedBytes, StandardCharsets.UTF_8);
    }
}
