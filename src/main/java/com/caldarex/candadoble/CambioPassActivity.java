/*
 * Lets the user change their password through the REST service. onCreate loads the connection
 * settings from the "MyPrefs" preferences into the RestClient, and the change button checks the
 * three fields before sending the current and new passwords. The callback handles the reply: "OK"
 * stores the new password and, once the dialog is confirmed, resets the failure counters, while an
 * incorrect-password error counts a failed attempt. Every third failure raises a block count,
 * which is saved with a timestamp. The counters are static, so every instance of the screen in the
 * process shares them, and they are mirrored in preferences so they survive a restart.
 */
package com.caldarex.candadoble;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caldarex.candadoble.restclient.DataCallback;
import com.caldarex.candadoble.restclient.RestClient;
import com.caldarex.vo.estacionbase.InfoTecnicoVO;
import com.caldarex.vo.general.ResultWSExtVO;

import util.AlertDialogs;
import util.DateStrings;
import util.RetryDelays;
import app.model.LoginError;

public class CambioPassActivity extends AppCompatActivity
  {

   private EditText oldPasswordField;
   private EditText newPasswordField;
   private EditText repeatPasswordField;
   private TextView attemptsText;
   private Button changeButton;
   /**
    * Replaced with a new dialog on every showProgress call, so hideProgress only dismisses the one
    * shown last.
    */
   ProgressDialog progressDialog;
   SharedPreferences prefs;
   private RestClient restClient = new RestClient();

   private String host;
   private int port;
   private boolean secure;
   private String callerActivity;
   /**
    * Static, so the value loadImei read last stays visible to other classes after this screen
    * closes.
    */
   static String imei;
   private String token;
   private String sessionId = "";
   
   private String emptyValue = "";
   /**
    * Timestamp from SystemClock.elapsedRealtime of the last block; isBlocked compares it against
    * the delay for blockCount.
    */
   private static long lastAttemptMillis;
   /**
    * Wrong-password replies since the last block, from 0 to 3; registerFailedAttempt resets it to
    * 0 when it reaches 3.
    */
   private static int failedAttempts;
   /**
    * Starts at 1 and grows by one per block; 0 means not blocked, which showMessageDialog sets
    * after a successful change.
    */
   private static int blockCount =1;
   /**
    * Holds the request started by restClient.saveTechnician so the back-key handler in
    * showProgress can cancel it.
    */
   AsyncTask pendingTask;

   
   @Override
   protected void onCreate(Bundle savedInstanceState)
     {
      super.onCreate(savedInstanceState);
      setContentView(LayoutIds.layoutIdSmallD);

      progressDialog = new ProgressDialog(this);

      prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
      Intent intent = getIntent();
      // The launching intent must carry the "activity" extra, because callerActivity is compared
      // with equals below.
      callerActivity = intent.getStringExtra("activity");
      // Must run before any request, because it sets the base URL and JWT on restClient.
      loadPreferences();

      oldPasswordField = (EditText) findViewById(ViewIds.viewIdO);
      newPasswordField = (EditText) findViewById(ViewIds.viewIdM);
      repeatPasswordField = (EditText) findViewById(ViewIds.viewIdN);
      changeButton = (Button) findViewById(ViewIds.viewIdSmallN);
      attemptsText = (TextView) findViewById(ViewIds.viewIdSmallZ1);
      attemptsText.setText(emptyValue);
      if (callerActivity.equals("LoginActivity"))
         oldPasswordField.setVisibility(View.INVISIBLE);
       else
         oldPasswordField.setVisibility(View.VISIBLE);
      imei = loadImei();
       if(callerActivity.equals("LoginActivity")){
          // When opened from the login flow, the old password comes from LoginActivity.password
          // and the field is hidden. The non-empty check in validateInputs then passes without
          // user input.
          oldPasswordField.setText(LoginActivity.password);
    	  oldPasswordField.setVisibility(View.INVISIBLE);
      }
      else
    	oldPasswordField.setVisibility(View.VISIBLE);
     }

   private void loadPreferences()
     {
      if (null != prefs)
        {
         host = prefs.getString("newHost", emptyValue);
         port = prefs.getInt("newPort", 0);
         secure = prefs.getBoolean("isSecureConnection", false);
         token = prefs.getString("tokenConnection", "");
         sessionId = prefs.getString("sesion", "");
        }
       else
        {
         host = emptyValue;
         port = 0;
         secure = false;
         token = "";
        }
      String scheme = secure ? "https://" : "http://";
      this.restClient.setBaseUrl(scheme + host + ":" + port + "/restws/webresources/");
      this.restClient.setJwt(token);
     }

   /**
    * Called only for an incorrect-password reply. For example, with failedAttempts at 2 this call
    * makes it 3 and saves 3. The count is then reset to 0 and blockCount rises from 1 to 2, both
    * are saved with a fresh timestamp, and isBlocked decides whether to return to login.
    */
   private void registerFailedAttempt()
     {
      // Renueva la cuenta de intentos fallidos
      failedAttempts++;
      // Saved before the threshold check, so a restart between attempts does not lose the count.
      saveFailedAttempts();

      if (failedAttempts >= 3)
        {
         // Reset before saveBlockState, so the stored count starts at 0 for the next block period.
         failedAttempts = 0;
         blockCount++; //bloqueo por app
         saveBlockState();
         // isBlocked re-reads the timestamp that was just saved, so the elapsed time is near zero.
         // The user is sent to login whenever RetryDelays.delayMillis(blockCount) is positive.
         if(isBlocked())
        	{
        	 openLoginScreen();
        	}
        }
       else
        {
         // Muestra los intentos restantes
         updateAttemptsText();
         changeButton.setEnabled(true);
        }
     }

   /**
    * Writes only the failure count; commit is synchronous, and any exception is ignored so the UI
    * flow continues.
    */
   private void saveFailedAttempts()
     {
      try 
         {
          Editor editor = prefs.edit();
          editor.putInt("cuentaIntentosFallidos", failedAttempts);
          editor.commit();
         }
        catch (Exception ex) { }
      
     }

   private void saveBlockState()
     {
      // Time since device boot, which is not affected by changes to the wall clock.
      long ahora = SystemClock.elapsedRealtime();

      try
        {
         Editor editor = prefs.edit();
         editor.putLong("milisUltimoIntentoConexion", ahora);
         editor.putInt("bloqueoAppNVeces", blockCount);
         editor.putInt("cuentaIntentosFallidos", failedAttempts);
         // Also saves the JWT currently held by restClient, together with the block state.
         editor.putString("tokenConnection", restClient.getJwt());
         editor.commit();
        }
      catch (Exception ex) { }
     }

   /**
    * Sends the session id, the current password and the new password in one InfoTecnicoVO through
    * restClient.saveTechnician. Every reply path hides the progress dialog and re-enables the
    * button that onButtomCambiarPassClick disabled.
    */
   private void sendPasswordChange(String actualPass, String newPass)
     {
      InfoTecnicoVO infoPass = new InfoTecnicoVO();
      infoPass.setIdSesion(sessionId);
      infoPass.setClave(actualPass);
      infoPass.setNuevaClave(newPass);
      DataCallback callback =  new DataCallback()
        {
         @Override
         public void onSuccess(Object data)
           {
            ResultWSExtVO result = (ResultWSExtVO) data;
            onResult(result);
           }

         @Override
         public void onFailure(int statusCode, String errorMessage)
           {
            hideProgress();
            String messsageCode = getResources().getString(ResourceIds.resourceId7f1100fe);
            // Shows the message from the resource string followed by the server's error text.
            showError(messsageCode + " " + errorMessage);
            changeButton.setEnabled(true);
           }

         public void onResult(ResultWSExtVO result)
           {
            hideProgress();
            changeButton.setEnabled(true);
            // Only the LoginError.ERROR_INCORRECT_PASS code counts toward blocking; any other
            // error just shows getDetalleError.
            if (result.getResultado().equals("OK"))
              {
               // Updates the stored password only if the "passKey" entry already exists; see
               // saveNewPassword.
               saveNewPassword(newPass);
               String resourceString = getResources().getString(ResourceIds.resourceId7f110041);
               showMessageDialog(resourceString);
              }
             else if (result.getCodigoError().equals(LoginError.ERROR_INCORRECT_PASS))
              {
                 String wrongPassMessage = getResources().getString(ResourceIds.resourceId7f11014a);
                 showError(wrongPassMessage);
                 registerFailedAttempt();
              }
             else
              {
               showError(result.getDetalleError());
              }
           }
        };
      try 
          {
            // Exceptions thrown while starting the call are caught below, hide the progress dialog
            // and show a fixed error.
            pendingTask = restClient.saveTechnician(infoPass, callback);  
          } 
      catch (Exception e) 
      
         {
           hideProgress();
           changeButton.setEnabled(true);
           String errorCode = ""+ getResources().getString(ResourceIds.resourceId7f110099);
    	   showError(errorCode);
         }
      
     }

   private void hideProgress()
     {
      if (progressDialog.isShowing())
         progressDialog.dismiss();
     }
   
   private void showError(String message) {
	    AlertDialogs.showLocalizedError(this, message);
	 }

   /**
    * Builds the success dialog. Its OK button sets blockCount and failedAttempts to 0 and saves
    * them, which makes isBlocked return false. It then closes this screen through onBackPressed.
    */
   private void showMessageDialog(String resourceString)
     {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(CambioPassActivity.this);
      AlertDialog dialog = localBuilder.create();
      String messageTitle = getResources().getString(ResourceIds.resourceId7f1100b5);
      dialog.setTitle(messageTitle);
      dialog.setMessage(resourceString);
      String buttonText = getResources().getString(ResourceIds.resourceId7f11023b);
      DialogInterface.OnClickListener onClickOKListener= new DialogInterface.OnClickListener()
        {
         public void onClick(DialogInterface dialog, int which)
           {
            blockCount = 0;
            failedAttempts = 0;
            saveBlockState();
            onBackPressed();
           }
        };
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, onClickOKListener);
      dialog.setIcon(DrawableIds.drawableIdSmallV);
      dialog.show();
     }


   /**
    * Shows how many attempts remain, as countdown = 3 - failedAttempts. For example, 1 failure
    * gives 2 and uses the first pair of strings, while 2 failures give 1 and use the other pair.
    * Nothing is shown while failedAttempts is 0.
    */
   private void updateAttemptsText()
     {
         
      if (failedAttempts > 3 || failedAttempts > 0)
        {
         int countdown = 3 - failedAttempts;
         attemptsText.setText((countdown == 2? getResources().getString(ResourceIds.resourceId7f110106):getResources().getString(ResourceIds.resourceId7f110105))+ " "
            + countdown
            + (countdown == 2? " "+ getResources().getString(ResourceIds.resourceId7f110135):" "+ getResources().getString(ResourceIds.resourceId7f110101)));
         attemptsText.setTextColor(getResources().getColor(StringIds.stringIdD));
        }
     }

   /**
    * Navigates up to LoginActivity, which also finishes this screen.
    */
   private void openLoginScreen()
     {
      Intent intent = new Intent(getApplicationContext(), LoginActivity.class);    	
      androidx.core.app.NavUtils.navigateUpTo(CambioPassActivity.this, intent);
     }

/**
 * Writes the password only when "passKey" is already stored, so it never creates the entry.
 */
protected void saveNewPassword(String pass)
  {
   if(prefs.getAll().containsKey("passKey"))
     {
      Editor editor = prefs.edit();
      editor.putString("passKey", pass);
      editor.commit();
     }
  }

/**
 * Returns the stored "imeiKey" value as text, or "" if absent, and also caches it in the static
 * imei.
 */
protected String loadImei()
  {
   if(prefs.getAll().containsKey("imeiKey"))
     {
      Object imeiValue = prefs.getAll().get("imeiKey");
      imei = imeiValue.toString();
      return imei;
     }
   return "";
  }

  /**
   * When a block timestamp is stored, this reloads all three static counters from preferences,
   * with blockCount defaulting to 1. Otherwise it uses the values in memory. The result is blocked
   * while the time since the last block is less than RetryDelays.delayMillis(blockCount). A
   * blockCount of 0 is never blocked.
   */
  public boolean isBlocked()
    {
     boolean blocked = false;

     if (prefs.getAll().containsKey("milisUltimoIntentoConexion"))
       {
            
        lastAttemptMillis = prefs.getLong("milisUltimoIntentoConexion", 0);
        blockCount = prefs.getInt("bloqueoAppNVeces", 1);
        failedAttempts = prefs.getInt("cuentaIntentosFallidos", 0); 
       }
      if (blockCount == 0)
        {
         blocked = false;
        }
       else if (SystemClock.elapsedRealtime() - lastAttemptMillis < RetryDelays.delayMillis(blockCount))
        {
         blocked = true;
        }
     return blocked;
    }

   @Override
   public void onBackPressed()
     {
      super.onBackPressed();
     }

   public void onButtomCambiarPassClick(View v)
     {
      // Hides the keyboard; the exception is ignored when no view has focus.
      try
        {
         InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
         View view = getCurrentFocus();
         imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
      catch (Exception ex)
        {
        }
      // The button is disabled and the progress dialog shown before validation, so a second tap
      // cannot send a second request. When validation fails, both are restored.
      changeButton.setEnabled(false);
      showProgress();
      if (validateInputs())
        {
         String actualPass = oldPasswordField.getText().toString().trim();
         String newPass = newPasswordField.getText().toString().trim();
         sendPasswordChange(actualPass, newPass);
        }
       else
        {
         hideProgress();
         changeButton.setEnabled(true);
        }
     }

   /**
    * The dialog can be cancelled but not by touching outside it. The back key cancels pendingTask,
    * dismisses the dialog and re-enables the button. Back is consumed (returns true) even when the
    * dialog is no longer showing.
    */
   private void showProgress()
     {
      progressDialog = new ProgressDialog(this);
      String resourceString = getResources().getString(ResourceIds.resourceId7f1100fd);
      progressDialog.setMessage(resourceString);
      progressDialog.setCancelable(true);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
         @Override
         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
           {
            if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled())
              {
               if (progressDialog.isShowing())
                 {
                  if (null != pendingTask)
                    {
                     pendingTask.cancel(true);
                    }
                  progressDialog.dismiss();
                  changeButton.setEnabled(true);
                 }
               return true;
              }
             else
              {
               return false;
              }
           }
        });
      progressDialog.show();
     }

/**
 * Checks run in order, and the first failure sets the message: old, new and repeat fields must be
 * non-empty, new and repeat must match, and the new password must be at most 32 and at least 6
 * characters, checked through DateStrings. The limit is appended to the message, giving for
 * example "<text> 32.". An empty message means the input is valid.
 */
private boolean validateInputs() {
    String message = "";
	
	if (this.oldPasswordField.getText().toString().trim().isEmpty())
        message = getResources().getString(ResourceIds.resourceId7f1100f9);    
    else if (this.newPasswordField.getText().toString().trim().isEmpty())
        message = getResources().getString(ResourceIds.resourceId7f1100fa);   
    else if (this.repeatPasswordField.getText().toString().trim().isEmpty())
        message = getResources().getString(ResourceIds.resourceId7f110139);    
    else
      {
        String newPass = newPasswordField.getText().toString().trim();
   String repeatNewPass = repeatPasswordField.getText().toString().trim();
   if (newPass.equals(repeatNewPass))
     {
        int maxLength = 32;
   if (DateStrings.isLongerThan(newPass, maxLength))
     message = getResources().getString(ResourceIds.resourceId7f11010e)+ " " + maxLength + ".";
else {
   int minLength = 6;
	   if (!DateStrings.hasAtLeast(newPass, minLength))
    	  message = getResources().getString(ResourceIds.resourceId7f11010f)+ " " + minLength + ".";
      }
     }
   else
	        message = getResources().getString(ResourceIds.resourceId7f110123);   
     }
  
    if (message.equals("")) // no hay errores
   return true;
    else
      {
       AlertDialogs.showAttention(CambioPassActivity.this, message);
    return false;
     }
 }

  }
