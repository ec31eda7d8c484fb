/*
 * Shows the app's stored log entries as colored text and keeps the screen open only while the
 * session is valid. renderLogs reads every entry from AppLogStore in the app files directory and
 * builds one spannable text. A floating main button expands a small menu with two buttons: one
 * confirms and deletes the log files, the other sends the shown text through a share chooser. Each
 * onResume starts a SessionCountDownTimer sized from session times kept in "MyPrefs". onPause,
 * onDestroy and leaving with Back cancel that timer.
 */
package com.caldarex.candadoble;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.caldarex.candadoble.objects.MiLog;

import app.logtype.LogEntryType;
import app.storage.AppLogStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LogActivity extends AppCompatActivity {

    /**
     * Duración máxima en milisegundos de validez de la sesión.
     */
    private static Long maxSessionMillis;
    private AppLogStore logStore;
    private SessionCountDownTimer sessionTimer;
    private TextView logText;

    /**
     * Source of the session start, last connection and boot tick values read by startSessionTimer.
     */
    SharedPreferences prefs;
    List<MiLog> logs = new ArrayList<>();
    /**
     * Tells whether the menu is expanded; the collapse animation listener reads it to decide
     * whether to hide the button rows.
     */
    boolean menuOpen = false;
    View menuOverlay;
    FloatingActionButton exportFab;
    LinearLayout clearButtonsLayout;
    FloatingActionButton shareFab;
    LinearLayout shareButtonsLayout;
    FloatingActionButton mainFab;

    /**
     * Each keeps its previous value, 0 at first, when its key is absent. bootTicks is loaded only
     * together with "milisUltimaConexion".
     */
    private long bootTicks                 = 0;
    private long sessionStartMillis        = 0;
    private long lastConnectionMillis      = 0;
    private long remainingMillis           = 0;

    /**
     * Turns the main button back by 45 degrees and slides both rows to offset 0; the rows are
     * hidden only when the animation ends. View.animate returns the same animator for a view, and
     * its listener stays attached, so the listener also fires after expandMenu's slide. The
     * menuOpen check keeps the rows visible then, and also when the menu is reopened during the
     * animation.
     */
    private void collapseMenu() {
        menuOpen = false;
        menuOverlay.setVisibility(View.GONE);
        mainFab.animate().rotationBy(-45);
        shareButtonsLayout.animate().translationY(0);
        clearButtonsLayout.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!LogActivity.this.menuOpen) {
                    LogActivity.this.shareButtonsLayout.setVisibility(View.GONE);
                    LogActivity.this.clearButtonsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {}

            @Override
            public void onAnimationStart(Animator animator) {}
        });
    }

    /**
     * Files are deleted only on the positive button. The log is then re-rendered, so the emptied
     * list is shown and the main button hidden.
     */
    private void showClearConfirmation() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.clear_logs_title)).setMessage(getResources().getString(R.string.clear_logs_message))
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogActivity.this.logStore.deleteFiles();
                LogActivity.this.renderLogs();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), null).show();
    }

    /**
     * If reading fails, the error is logged and the previous list is kept; on the first call that
     * is the empty list.
     */
    private void renderLogs() {
        int dateColor = Color.rgb(80, 80, 80);
        try {
            logs = this.logStore.readAllLogs();
        } catch (Exception e) {
            Log.e("LogActivity", "Excepción al leer del fichero Logs: " + e.toString());
        }
        SimpleDateFormat sdfHhMmSs = new SimpleDateFormat("dd/MM HH:mm:ss.SSS");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (logs.size() != 0) {
            for (int i = 0; i < logs.size(); i++) {
                // FINAL_TAREA entries show only their type name in the type's color. Other entries
                // show the date as dd/MM HH:mm:ss.SSS in grey, the thread number in parentheses in
                // black, the type in its own color, then ": " and the description in black. Each
                // entry ends with a newline.
                if (logs.get(i).getTipoLog().equals(LogEntryType.FINAL_TAREA)) {
                    String str = logs.get(i).getTipoLog().toString();
                    SpannableString spambleStr  = new SpannableString(str);
                    spambleStr.setSpan(new ForegroundColorSpan(logs.get(i).getTipoLog().getColor()), 0, str.length(), 0);
                    builder.append(spambleStr);
                } else {
                    String fecha = sdfHhMmSs.format(logs.get(i).getFecha().getTime());
                    SpannableString spambleStr2 = new SpannableString(fecha);
                    spambleStr2.setSpan(new ForegroundColorSpan(dateColor), 0, fecha.length(), 0);
                    builder.append(spambleStr2);
                    String hiloStr      = Long.toString(logs.get(i).getNumThread());
                    SpannableString spambleStr3 = new SpannableString(hiloStr);
                    spambleStr3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, hiloStr.length(), 0);
                    builder.append(" ");
                    builder.append("(").append(spambleStr3).append(")");
                    builder.append(" ");
                    String tipoLog = logs.get(i).getTipoLog().toString();
                    SpannableString spambleStr4 = new SpannableString(tipoLog);
                    spambleStr4.setSpan(new ForegroundColorSpan(logs.get(i).getTipoLog().getColor()), 0, tipoLog.length(), 0);
                    builder.append(spambleStr4);
                    builder.append(": ");
                    String desc         = logs.get(i).getDescripcion();
                    SpannableString spambleStr5 = new SpannableString(desc);
                    spambleStr5.setSpan(new ForegroundColorSpan(Color.BLACK), 0, desc.length(), 0);
                    builder.append(spambleStr5);
                }
                builder.append("\n");
            }
        } else {
            // With no entries the main button is hidden, so the menu cannot be opened; the text is
            // still set from the empty builder.
            mainFab.setVisibility(View.GONE);
        }
        this.logText.setText(builder, TextView.BufferType.SPANNABLE);
    }

    private void startSessionTimer() {

        if (this.prefs.getAll().containsKey("milisIniSesionServ")) {
            sessionStartMillis = this.prefs.getLong("milisIniSesionServ", 0);
        }

        if (this.prefs.getAll().containsKey("milisUltimaConexion")) {
            lastConnectionMillis = this.prefs.getLong("milisUltimaConexion", 0);
            bootTicks = this.prefs.getLong("ticksDesdeEncendido", 0);
        }
        // Example: session start 10000, boot ticks 5000, elapsedRealtime 8000 and last connection
        // 2000 give 10000 + 3000 - 2000 = 11000. With maxSessionMillis 60000, the timer runs for
        // 49000 ms.
        long currentSessionMillis = sessionStartMillis + (SystemClock.elapsedRealtime() - bootTicks) - lastConnectionMillis;
        remainingMillis = (maxSessionMillis - currentSessionMillis);

        // Leaves when at least maxSessionMillis have passed between lastConnectionMillis and
        // elapsedRealtime. The timer below is still started, and onPause and onDestroy cancel it.
        if ((SystemClock.elapsedRealtime() - lastConnectionMillis) >= maxSessionMillis) {
            this.finish();
        }
        // Ticks once a second. Because onPause cancels the previous timer before the next
        // onResume, only one timer runs at a time.
        sessionTimer = new SessionCountDownTimer(remainingMillis, 1 * DateUtils.SECOND_IN_MILLIS);
        sessionTimer.start();
    }

    /**
     * Sends the text now on screen, not a fresh read of the store, as plain text with a fixed
     * subject.
     */
    private void shareLogsIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String logsText = logText.getText().toString();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Logs BLE");
        shareIntent.putExtra(Intent.EXTRA_TEXT, logsText);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    /**
     * The rows are made visible before they slide up by their dimension offsets. rotationBy is
     * relative, so alternating this with collapseMenu returns the main button to its starting
     * angle.
     */
    private void expandMenu() {
        menuOpen = true;
        shareButtonsLayout.setVisibility(View.VISIBLE);
        clearButtonsLayout.setVisibility(View.VISIBLE);
        menuOverlay.setVisibility(View.VISIBLE);
        mainFab.animate().rotationBy(45);
        shareButtonsLayout.animate().translationY(-getResources().getDimension(R.dimen.share_layout_offset));
        clearButtonsLayout.animate().translationY(-getResources().getDimension(R.dimen.clear_layout_offset));
    }

    /**
     * Back first closes an open menu. Only when the menu is already closed is the timer cancelled
     * and the activity left.
     */
    @Override
    public void onBackPressed() {
        if (this.menuOpen) {
            collapseMenu();
        } else {
            sessionTimer.cancel();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        this.logText = (TextView) findViewById(R.id.log_text);
        this.logStore = new AppLogStore(getFilesDir().getPath());
        shareButtonsLayout = (LinearLayout) findViewById(R.id.share_layout);
        clearButtonsLayout = (LinearLayout) findViewById(R.id.clear_layout);
        mainFab = (FloatingActionButton) findViewById(R.id.main_fab);
        shareFab = (FloatingActionButton) findViewById(R.id.share_fab);
        exportFab = (FloatingActionButton) findViewById(R.id.export_fab);
        menuOverlay = findViewById(R.id.menu_overlay);
        mainFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LogActivity.this.menuOpen) {
                    LogActivity.this.expandMenu();
                } else {
                    LogActivity.this.collapseMenu();
                }
            }
        });
        // This button asks to clear the logs, and exportFab below shares them; both close the menu
        // first.
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogActivity.this.collapseMenu();
                LogActivity.this.showClearConfirmation();
            }
        });
        exportFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogActivity.this.collapseMenu();
                LogActivity.this.shareLogsIntent();
            }
        });
        menuOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogActivity.this.collapseMenu();
            }
        });
        // Set before onResume's startSessionTimer, which unboxes it in its arithmetic.
        maxSessionMillis = LoginActivity.getKeyValidityMillis();
        renderLogs();
    }

    @Override
    protected void onDestroy() {
        sessionTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        sessionTimer.cancel();
        super.onPause();
    }

    @Override
    public void onResume() {
        startSessionTimer();
        super.onResume();
    }

    /**
     * onFinish does nothing, so leaving the screen depends on startSessionTimer or on the session
     * check in onTick.
     */
    private class SessionCountDownTimer extends CountDownTimer {
        private final String tag = SessionCountDownTimer.class.getSimpleName();

        public SessionCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            StringBuilder timeStringBuilder = new StringBuilder();
            timeStringBuilder.setLength(0);
            if (millisUntilFinished > DateUtils.DAY_IN_MILLIS) {
                long days = millisUntilFinished / DateUtils.DAY_IN_MILLIS;
                timeStringBuilder.append(days);
                timeStringBuilder.append(" ");
                if (days > 1) {
                    timeStringBuilder.append(LogActivity.this.getResources().getString(R.string.days));
                } else {
                    timeStringBuilder.append(LogActivity.this.getResources().getString(R.string.day));
                }
                timeStringBuilder.append(", ");
                millisUntilFinished %= DateUtils.DAY_IN_MILLIS;
            }
            timeStringBuilder.append(DateUtils.formatElapsedTime(Math.round(((double) millisUntilFinished) / 1000.0d)));
            // Checked once per tick. Going through onBackPressed means an open menu is collapsed
            // on this tick, and the screen is left on the next one.
            if (!LoginActivity.isSessionValid()) {
                LogActivity.this.onBackPressed();
            }
        }

        @Override
        public void onFinish() {
        }
    }
}
