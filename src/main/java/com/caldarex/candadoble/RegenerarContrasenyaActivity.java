/*
 * Runs a screen where the user enters an email and asks the server to regenerate the password.
 * onCreate points a shared RestClient at the saved server. The button then hides the keyboard,
 * disables the form, shows a progress dialog, checks that the field is not blank, and sends the
 * request with a callback. The callback closes the progress dialog. It then either shows a result
 * dialog whose button leads to the parent screen, or shows an error and keeps the form disabled
 * until a 10-second countdown re-enables it. Pressing Back during the progress dialog cancels the
 * stored request task.
 */
package com.caldarex.candadoble;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import util.AlertDialogs;
import app.model.LoginError;
import com.caldarex.candadoble.restclient.DataCallback;
import com.caldarex.candadoble.restclient.RestClient;
import com.caldarex.vo.general.ResultWSExtVO;

public class RegenerarContrasenyaActivity extends AppCompatActivity {
	/**
	 * Static, so every instance shares one preferences handle. onCreate must assign it before
	 * loadServerSettings reads it.
	 */
	static SharedPreferences preferences;
    /**
     * One client is shared by all instances of this screen, and loadServerSettings overwrites its
     * base URL each time onCreate runs.
     */
    private static RestClient restClient = new RestClient();
	private String host;
	private int port;
	private boolean secureConnection;

	private EditText emailField;
    private Button submitButton;
    private TextView infoTextView;
    ProgressDialog progressDialog;


    /**
     * Keeps the task returned by regeneratePassword so the Back handler on the progress dialog can
     * cancel it. It stays null until a request has been started.
     */
    AsyncTask<?, ?, ?> requestTask;

	private void loadServerSettings() {
		if (preferences != null) {
			host = preferences.getString("newHost", "");
			port = preferences.getInt("newPort", 0);
			secureConnection = preferences.getBoolean("isSecureConnection", false);
		} else {
			host = "";
			port = 0;
			secureConnection = false;
		}

		String protocol = secureConnection ? "https://" : "http://";
		restClient.setBaseUrl(protocol + host + ":" + port + "/restws/webresources/");
	}

    private void startCountdown() {
        // Waits 10000 ms with a 1000 ms tick that does nothing. This is what keeps the form locked
        // for ten seconds after a failed attempt.
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Nothing to do on each tick
            }

            @Override
            public void onFinish() {
                setFormEnabled(true);  // Re-enable the form when the countdown finishes
            }
        }.start();
    }

    /**
     * Switches the button and the email field together and flips the info text to match, so the
     * three views always agree.
     */
    private void setFormEnabled(boolean isEnabled) {
        submitButton.setEnabled(isEnabled);
        // Show the info text only while the form is disabled
        infoTextView.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        emailField.setEnabled(isEnabled);
    }

    /**
     * Expects showProgress to have created progressDialog first. The isShowing check lets it run
     * again after Back has already closed the dialog.
     */
    private void dismissProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

    private void showError(String message) {
        AlertDialogs.showLocalizedError(this, message);
    }

    /**
     * Cannot be cancelled, so the only way out is the positive button, which leads to the parent
     * activity. It is shown only after a successful request.
     */
    private void showResultDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(MyApplication.getInstance().getResources().getString(StringIds.resourceIdU));
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, MyApplication.getInstance().getResources().getString(StringIds.resourceIdD), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                navigateUp();
            }
        });
        alertDialog.setIcon(DrawableIds.drawableIdSmallV);
        alertDialog.show();
    }

	public void onButtonSolicitarPassClick(View view) {
        submitEmail();
    }

	/**
	 * Order matters: the form is disabled and the progress dialog shown before validation, so a
	 * blank field must undo both in the else branch. Errors while hiding the keyboard, such as
	 * having no focused view, are caught so they never stop the submit.
	 */
	private void submitEmail() {
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }

        setFormEnabled(false);

        showProgress();

		if (validateEmailInput()) {
			// Sends the trimmed text, the same value that validateEmailInput checked for
			// blankness.
			final String email = emailField.getText().toString().trim();
			sendResetRequest(email);
        } else {
			dismissProgress();
			setFormEnabled(true);
		}
	}

    private void sendResetRequest(final String email) {
        DataCallback callback = new DataCallback() {
            @Override
            public void onSuccess(Object data) {
                // Casts whatever the client delivers to ResultWSExtVO, so any other type throws
                // ClassCastException here.
                handleResponse((ResultWSExtVO) data);
            }

            // A transport or HTTP failure shows the generic error message and leaves the form
            // disabled until the countdown ends.
            @Override
            public void onFailure(int statusCode, String message) {
                dismissProgress();
                showError(getResources().getString(StringIds.resourceIdR0));
                startCountdown();  // Start the countdown when there is a failure
            }

            public void handleResponse(ResultWSExtVO responseServer) {
                dismissProgress();
                // Only the exact string OK counts as success. The form is re-enabled at once, and
                // the dialog leads back to the parent.
                if (responseServer.getResultado().equals("OK")) {
                    setFormEnabled(true);
                    showResultDialog(getResources().getString(StringIds.resourceIdX));
                } else {
                    startCountdown();  // Re-enable the form once the countdown finishes
                    int messageResource;
                    Resources resources = getResources();
                    // Three known LoginError codes each get their own message. Any other code
                    // falls back to the generic message that onFailure also uses.
                    if (responseServer.getCodigoError().equals(LoginError.ERROR_EMAIL_NECESARIO)) {
                        messageResource = StringIds.resourceIdQ0;
                    } else if (responseServer.getCodigoError().equals(LoginError.ERROR_EMAIL_NO_REGISTRADO)) {
                        messageResource = StringIds.resourceIdS0;
                    } else if (responseServer.getCodigoError().equals(LoginError.ERROR_ENVIO_CORREO_INTERNO)) {
                        messageResource = StringIds.resourceIdP0;
                    } else {
                        messageResource = StringIds.resourceIdR0;
                    }
                    showError(resources.getString(messageResource));
                }
            }
        };

        // If starting the request throws, the callback never runs. The catch therefore re-enables
        // the form at once, with no countdown, and appends the exception text to the message.
        try {
            requestTask = restClient.regeneratePassword(email, callback);
        } catch (Exception e) {
            dismissProgress();
            setFormEnabled(true);
            AlertDialogs.showLocalizedError(
                    RegenerarContrasenyaActivity.this,
                    getResources().getString(StringIds.resourceIdZ0) + " " +
                            e.getMessage());
        }
    }

    private void navigateUp() {
        NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
    }

    /**
     * Builds a new dialog on every submit and replaces the field's previous reference, which
     * dismissProgress and the key handler then use.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(StringIds.resourceIdK1));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes Back: it cancels the running task if there is one, closes the dialog
                // and re-enables the form without waiting for a countdown. Returning true keeps
                // the dialog's own cancel handling from running. Key events that are already
                // cancelled are passed on.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (!event.isCanceled())) {
                    if (progressDialog.isShowing()) {
                        if (requestTask != null) {
                            requestTask.cancel(true);
                        }
                        progressDialog.dismiss();
                        setFormEnabled(true);
                    }
                    return true;
                }
                return false;
            }
        });
        progressDialog.show();
    }

	/**
	 * Rejects only empty or whitespace-only text. No format check is made here.
	 */
	private boolean validateEmailInput() {
        if (emailField.getText().toString().trim().isEmpty()) {
            AlertDialogs.showAttention(this, getResources().getString(StringIds.resourceIdEmptyEmail));
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then explicitly navigates to the parent activity.
        super.onBackPressed();
        navigateUp();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById returns null for any of the three views below that this layout lacks, and
		// later calls on that view would then fail.
		setContentView(LayoutIds.activityContent);

		// Must come before loadServerSettings, which reads this static field.
		preferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        emailField = (EditText) findViewById(ViewIds.emailEditText);
        submitButton = (Button) findViewById(ViewIds.submitButton);
        infoTextView = (TextView) findViewById(ViewIds.infoTextView);

        // Starts with the field enabled and the info text hidden, the same state that
        // setFormEnabled(true) leaves.
        emailField.setEnabled(true);
        infoTextView.setVisibility(View.GONE);

		loadServerSettings();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and goes straight to the parent. Other keys return false without
        // calling the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateUp();
            return true;
        }
        return false;
    }
}
