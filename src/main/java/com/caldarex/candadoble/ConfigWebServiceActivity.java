/*
 * Manages the server profiles the app connects to. ServerProfileStore keeps the list of profiles
 * in the app's files directory. The "MyPrefs" keys newIdProfile, newNameProfile, newHost, newPort
 * and isSecureConnection hold the profile that login uses. Saving, selecting or deleting a profile
 * writes those keys through storeProfilePrefs, which always also clears the data kept for the
 * previous server. The newProfile flag chooses between adding and updating, and the toolbar menu
 * toggles it. Leaving the screen needs valid fields and at least one stored profile, and it
 * restarts LoginActivity in a cleared task.
 */
package com.caldarex.candadoble;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.caldarex.candadoble.objects.PerfilServidor;

import java.util.Date;
import java.util.List;

import app.storage.NotificationFileStore;
import app.storage.ServerProfileStore;
import app.storage.CoordinateStore;
import storage.crypto.LockKeyStorage;
import storage.crypto.WorkOrderStorage;

import util.AlertDialogs;
import app.logtype.LogEntryType;

public class ConfigWebServiceActivity extends AppCompatActivity
  {

   /**
    * Identificador del perfil de servidor configurado.
    */
   Long profileId = 0l;
   /** Perfil de servidor actual. */
   private PerfilServidor currentProfile;
   /** True cuando se debe crear un perfil nuevo. */
   private boolean newProfile = false;

   /**
    * Only stored by setToolbar; nothing else reads it.
    */
   private Toolbar toolbar;
   /** Nombre del perfil de servidor actual. */
   private EditText nameField;
   /** Host del perfil de servidor actual. */
   private EditText hostField;
   /** Puerto donde se encuentra instalado el web service. */
   private EditText portField;
   /** Indica si la conexión del perfil actual es segura. */
private CheckBox secureCheck;

   private Button deleteButton;
   private Button selectButton;
   /**
    * Set in onCreateOptionsMenu. Until then saveProfile's menu update fails and is only logged.
    */
   Menu menu;
   SharedPreferences prefs;


   /**
    * Borra todas los datos almacenados en el telefono correspondientes al servidor
    * anterior.
    */
   private void clearStoredData()
     {
      // Logs the wipe, then deletes the LockKeyStorage files, the CoordinateStore and
      // NotificationFileStore files, and the orders kept by WorkOrderStorage.
      LoginActivity.logMessage(LogEntryType.BORRADO_LLAVES, "borrarDatosAnterioresGuardados");

      LockKeyStorage.deleteAllFiles(getBaseContext());
      CoordinateStore cs1 = new CoordinateStore(getBaseContext().getFilesDir().getPath());
      cs1.deleteFile();
      WorkOrderStorage.clearOrders(getBaseContext());
      NotificationFileStore cs2 = new NotificationFileStore(getFilesDir().getPath());
      cs2.delete();
      // Each key is touched only if present. "milisUltimaConexion" and "validezLlavesKey" are
      // removed, while "json_list_sorted_data_id" is set to "" instead of being removed.
      if (prefs.getAll().containsKey("milisUltimaConexion"))
  {
   Editor editor = prefs.edit();
   editor.remove("milisUltimaConexion");
   editor.commit();
  }
      if (prefs.getAll().containsKey("json_list_sorted_data_id"))
       {
        Editor editor = prefs.edit();
        editor.putString("json_list_sorted_data_id", "");
        editor.commit();
       }
      if (prefs.getAll().containsKey("validezLlavesKey"))
       {
        Editor editor = prefs.edit();
        editor.remove("validezLlavesKey");
        editor.commit();
       }
     }

   /**
    * Elimina el servidor seleccionado.
    */
   private void deleteSelectedProfile()
     {
        // Elimina el servidor seleccionado
        ServerProfileStore store = new ServerProfileStore(getBaseContext().getFilesDir().getPath());
        // Deletes by the current profileId, then makes the first remaining profile current and
        // writes it to the login preferences. Passing omite true suppresses the saved notice, so
        // only the deletion notice appears. The select button is hidden when at most one profile
        // is left, but it is never re-shown here.
        store.deleteProfile(profileId);

        final List<PerfilServidor> list = store.loadProfiles();
        // Se actualizan los perfiles de servidor
        if (1 >= list.size() ) 
           selectButton.setVisibility(View.GONE);
        // Se seleccióna por omisión el primer perfil
        currentProfile = list.get(0);
        profileId = currentProfile.getId();
        storeProfilePrefs(currentProfile.getId(), currentProfile.getNombre(),
              currentProfile.getHost(), currentProfile.getPort(),
              currentProfile.isUsarConexíonSegura(), true);
        // Mostrar el servidor que ha quedado en bandera
        fillFields(currentProfile);
        String notice = this.getResources().getString(ResourceIds.resourceId7f110124);
        AlertDialogs.showLocalizedWarning(ConfigWebServiceActivity.this, notice);
     }

   /**
    * Carga el perfil de servidor actual.
    */
   private void loadCurrentProfile()
     {
        // Asigna valores almacenados en SharedPrefenrences
        if (null != prefs)
          {
           // Defaults when keys are missing: id 0, name "Perfil 1", empty host, port 0 and secure
           // true.
           profileId = prefs.getLong("newIdProfile", 0L);
           String nombre = prefs.getString("newNameProfile", "Perfil 1");
           nameField.setText(nombre);
           hostField.setText(prefs.getString("newHost", ""));
           int port = prefs.getInt("newPort", 0);
           String portText = String.valueOf(port);
           portField.setText(portText);
           boolean secure = prefs.getBoolean("isSecureConnection", true);
           secureCheck.setChecked(secure);
          }
         else
          {
           clearFields();
          }
        // Verifica si es "Nuevo"
        if (profileId == 0)
          {
           // An id of 0 means nothing was stored yet, so the creation time in milliseconds becomes
           // the id.
           profileId = new Date().getTime();
          }
        // Connection keys exist without a name, so the stored settings have no profile yet. The
        // form gets a default name and is saved as a new profile.
        if (hasPendingNewProfile())
          {
           nameField.setText(getResources().getString(ResourceIds.resourceId7f110246));
           PerfilServidor perfil = readProfileFromForm();
           perfil.setId(profileId);
           // saveProfile reads the form again. Because newProfile is true, it assigns a new
           // time-based id and adds the profile instead of updating one.
           newProfile = true;
           saveProfile();
          }
         else
          {
           PerfilServidor perfil = readProfileFromForm();
           perfil.setId(profileId);
           currentProfile = perfil;
          }
        // Si únicamente hay un perfil de servidor almacenado
        // se esconde el botón de selección
        ServerProfileStore store = new ServerProfileStore(getBaseContext().getFilesDir().getPath());
        List<PerfilServidor> profiles = store.loadProfiles();
        if (1 >= profiles.size() )
           selectButton.setVisibility(View.GONE);
     }

   /**
    * Actualiza el perfil de servidor.
    * @throws Exception 
    */
   private void updateProfile(PerfilServidor profile) throws Exception
     {

        ServerProfileStore store = new ServerProfileStore(getBaseContext().getFilesDir().getPath());
        store.updateProfile(profile,getResources());
     }

   /**
    * Obtiene los datos del perfil de servidor actual
    * @return PerfilServidor
    */
   private PerfilServidor readProfileFromForm()
     {
    String nombre = nameField.getText().toString().trim();
    String host = hostField.getText().toString().trim();
    int port = Integer.valueOf(portField.getText().toString().trim());
    boolean secure = secureCheck.isChecked();
    PerfilServidor perfil = new PerfilServidor(nombre, host, port, secure);
        return perfil;
     }


   /**
    * Asigna las preferencias para el Login
    * @param id long
    * @param name String
    * @param host String
    * @param port int
    * @param secure boolean
    * @param omite boolean
    */
   private void storeProfilePrefs(long id, String name, String host, int port, boolean secure, boolean omite)
     {
      // Reads the same "MyPrefs" file as the prefs field, through a local variable.
      SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
      Editor editor = prefs.edit();
      editor.putLong("newIdProfile", id);
      editor.putString("newNameProfile", name);
      editor.putString("newHost", host);
      editor.putInt("newPort", port);
      editor.putBoolean("isSecureConnection", secure);
   // Asigna los datos para el próximo intento de conexión con otro servicio web
   	// return false en caso de error.
      boolean saved = editor.commit();
      if (saved)
     	{
     	if (!omite)
        AlertDialogs.showLocalizedWarning(ConfigWebServiceActivity.this, getResources().getString(ResourceIds.resourceId7f110125));
     	}
      else
  {
   String errorCode = getResources().getString(ResourceIds.resourceId7f1100f4);
   AlertDialogs.showLocalizedError(ConfigWebServiceActivity.this, errorCode);

  }
 // Borra los datos almacenados del servidor anterior
   clearStoredData();
     }

   /**
    * Agrega un nuevo perfil de servidor.
    * @throws Exception
    */
   private void addProfile(PerfilServidor profile) throws Exception
     {
        ServerProfileStore store = new ServerProfileStore(getBaseContext().getFilesDir().getPath());
           store.addProfile(profile, getResources());
     }

   /**
    * Guarda el perfil que se muestra en pantalla al momento.
    */
   private void saveProfile()
     {
        PerfilServidor perfil = readProfileFromForm();
        try
          {
        if (newProfile)
          {
           this.profileId = new Date().getTime();
           perfil.setId(this.profileId);
           addProfile(perfil);
          }
         else
          {
           perfil.setId(this.profileId);
           updateProfile(perfil);
          }
        currentProfile = perfil;
        profileId = perfil.getId();
        storeProfilePrefs(currentProfile.getId(), currentProfile.getNombre(),
           currentProfile.getHost(), currentProfile.getPort(),
           currentProfile.isUsarConexíonSegura(), false);
        // Se actualizan los perfiles de servidor
        ServerProfileStore store = new ServerProfileStore(getBaseContext().getFilesDir().getPath());
        List <PerfilServidor> perfiles = store.loadProfiles();
        // The select button is shown only when there are at least two profiles to choose between.
        if (1 >= perfiles.size() )
           selectButton.setVisibility(View.GONE);
        else
           selectButton.setVisibility(View.VISIBLE);
        newProfile = false;
        try
          {
           // Puts back the add item's icon that onOptionsItemSelected removed when new-profile
           // mode began.
           MenuItem add = this.menu.findItem(ViewIds.viewIdSmallE);
           Drawable selectIcon = ContextCompat.getDrawable(this, DrawableIds.drawableIdSmallP);
           add.setIcon(selectIcon);
           tintIcon(add.getIcon());
          }
        catch (Exception e)
          {
           Log.e("ConfWebServActivity", getResources().getString(ResourceIds.resourceId7f1100f4) + " " + e.getMessage());
          }
          }
        catch (Exception e)
          {
           String errorCode = getResources().getString(ResourceIds.resourceId7f1100f4) + " " + e.getMessage();
           AlertDialogs.showLocalizedError(ConfigWebServiceActivity.this, errorCode);
          }
     }

   /**
    * True when host, port and secure flag are stored but no profile name is.
    */
   private boolean hasPendingNewProfile()
     {
      return prefs.getAll().containsKey("newHost") &&
        prefs.getAll().containsKey("newPort") &&
        prefs.getAll().containsKey("isSecureConnection") &&
        !prefs.getAll().containsKey("newNameProfile");
     }

   private boolean hasSavedProfiles()
     {
      ServerProfileStore store = new ServerProfileStore(getBaseContext().getFilesDir().getPath());
      List<PerfilServidor> list = store.loadProfiles();
        if (list.isEmpty())
       return false;
        else
       return true;
     }

   private void showNoProfileMessage()
     {
      String message = getResources().getString(ResourceIds.resourceId7f110110);
      AlertDialogs.showAttention(ConfigWebServiceActivity.this, message);
     }

   /**
    * True only when none of the four profile keys exist, for example on first run. onCreate then
    * starts in new-profile mode.
    */
   private boolean isPendingStateEmpty()
     {
      return !prefs.getAll().containsKey("newNameProfile") &&
        !prefs.getAll().containsKey("newHost") &&
        !prefs.getAll().containsKey("newPort") &&
        !prefs.getAll().containsKey("isSecureConnection");
     }

   /**
    * Selecciona el perfil del servidor con el nombre especificado.
    * @param profileName String
    */
   private void selectProfileByName(String profileName)
     {
      clearFields();
      ServerProfileStore store = new ServerProfileStore(getBaseContext().getFilesDir().getPath());
      for (PerfilServidor currentServer : store.loadProfiles())
        {
         if (currentServer.getNombre().equals(profileName))
           {
            currentProfile = currentServer;
            profileId = currentProfile.getId();
            fillFields(currentProfile);
            break;
           }
        }
        storeProfilePrefs(currentProfile.getId(), currentProfile.getNombre(),
           currentProfile.getHost(), currentProfile.getPort(),
           currentProfile.isUsarConexíonSegura(),true);
     }

   /**
    * Muestras las pantallas sobre el perfil proporcionado.
    * @param perfil PerfilServidor
    */
   private void fillFields(PerfilServidor perfil)
     {
    nameField.setText(perfil.getNombre());
    hostField.setText(perfil.getHost());
    String portText = String.valueOf(perfil.getPort());
    portField.setText(portText);
    secureCheck.setChecked(perfil.isUsarConexíonSegura());
     }

   /**
    * Returns false, keeping the screen open, if the fields are invalid or no profile is stored.
    * Otherwise it starts LoginActivity with NEW_TASK and CLEAR_TASK, which finishes the existing
    * task.
    */
   private boolean leaveScreen()
     {
      if (!validateFields())
         return false;
      if (!hasSavedProfiles())
        {
         showNoProfileMessage();
         return false;
        }
      Intent login = new Intent(getBaseContext(), LoginActivity.class);
      login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(login);
      return true;
     }

   /**
    * Muestra el cuadro de diálogo para seleccionar el servidor
    */
   private void showProfileChooser()
     {
      AlertDialog.Builder builder = new AlertDialog.Builder(ConfigWebServiceActivity.this);
      builder.setTitle(getResources().getString(ResourceIds.resourceId7f11013e));
      // Seleccionar el primer servidor en caso de que no haya selección previa
      final int[] selectedIndex =
        { 0 };
      final String[] selectedName = new String[1];
      final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
      ServerProfileStore store = new ServerProfileStore(getBaseContext().getFilesDir().getPath());
      final List<PerfilServidor> listService = store.loadProfiles();
      for (PerfilServidor serv : listService)
        {
         if (serv.getNombre().equals(currentProfile.getNombre()))
           {
            selectedIndex[0] = listService.indexOf(serv);
            selectedName[0] = currentProfile.getNombre();
           }
         adapter.add(serv.getNombre());
        }
      builder.setSingleChoiceItems(adapter, selectedIndex[0],
         new DialogInterface.OnClickListener()
           {
            @Override
            public void onClick(DialogInterface dialog, int which)
              {
               // which is the tapped list position, never negative, while BUTTON_POSITIVE is a
               // negative constant, so every item tap is recorded.
               if (which != DialogInterface.BUTTON_POSITIVE)
                 {
                  selectedIndex[0] = which;
                  selectedName[0] = adapter.getItem(which);
                 }
              }
           });
      builder.setPositiveButton(getResources().getString(ResourceIds.resourceId7f11023b),
        new DialogInterface.OnClickListener()
          {
           @Override
           public void onClick(DialogInterface dialog, int which)
             {
              nameField.setText(selectedName[0]);
              selectProfileByName(selectedName[0]);
             }
          });
      builder.setNegativeButton(getResources().getString(
        ResourceIds.resourceId7f1100af), null);
      AlertDialog dialog = builder.create();
      dialog.show();
     }

   /**
    * Colorea el icono especificado.
    * @param icon Drawable
    */
private void tintIcon(Drawable icon)
     {
      icon.mutate();
      icon.setColorFilter(getResources().getColor(StringIds.stringIdF), PorterDuff.Mode.SRC_IN);
     }

   /**
    * Valida los campos de la pantalla
    * @return boolean
    */
   private boolean validateFields()
     {
      String errorMsg = "";
      if (nameField.getText().toString().trim().isEmpty())
         errorMsg = getResources().getString(ResourceIds.resourceId7f110137);
       else if (hostField.getText().toString().trim().isEmpty())
         errorMsg = getResources().getString(ResourceIds.resourceId7f110136);
       else if (portField.getText().toString().trim().isEmpty())
         errorMsg = getResources().getString(ResourceIds.resourceId7f110138);
       else if (portField.getText().toString().trim().length() > 9)
         errorMsg = getResources().getString(ResourceIds.resourceId7f110138);
       else if (Integer.valueOf(portField.getText().toString().trim()) == 0)
         errorMsg = getResources().getString(ResourceIds.resourceId7f11012f);
      if (errorMsg.equals(""))
         return true;
       else
        {
            AlertDialogs.showAttention(ConfigWebServiceActivity.this, errorMsg);
         return false;
        }
     }

   /**
    * Limpia los campos de la pantalla
    */
   void clearFields()
     {
      nameField.setText("");
      hostField.setText("");
      portField.setText("0");
      secureCheck.setChecked(true);
     }

   public void setToolbar(Toolbar toolbar)
     {
      this.toolbar = toolbar;
     }

   @Override
   public void onBackPressed()
     {
      // The screen closes only when leaveScreen succeeds; otherwise back is ignored.
      if (leaveScreen())
         super.onBackPressed();
     }

   /**
    * Asks for confirmation; only the positive button deletes the profile.
    */
   public void onButtonBorrarClick(View v)
     {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getResources().getString(ResourceIds.resourceId7f1100ab))
         .setCancelable(false)
         .setPositiveButton(getResources().getString(ResourceIds.resourceId7f110270),
           new DialogInterface.OnClickListener()
             {
              @Override
              public void onClick(DialogInterface dialogInterface, int i)
                {
                 deleteSelectedProfile();
               }
            })
         .setNegativeButton(getResources().getString(ResourceIds.resourceId7f110236), null).show();
     }

   public void onButtonGuardarClick(View v)
     {
      if (validateFields())
         saveProfile();
     }

   @Override
   protected void onCreate(Bundle savedInstanceState)
     {
      super.onCreate(savedInstanceState);
      setContentView(LayoutIds.layoutIdSmallE);
      setToolbar((Toolbar) findViewById(ViewIds.viewIdSmallO1));
      prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
      nameField = (EditText) findViewById(ViewIds.viewIdH);
      hostField = (EditText) findViewById(ViewIds.viewIdF);
      portField = (EditText) findViewById(ViewIds.viewIdI);
      secureCheck = (CheckBox) findViewById(ViewIds.viewIdSmallX);
      deleteButton = (Button) findViewById(ViewIds.viewIdSmallS);
      selectButton = (Button) findViewById(ViewIds.viewIdSmallR);
      
      // Si el perfil de servidor se encuentra vacío se muestra
      // en automático en modo edición
      if (isPendingStateEmpty())
        newProfile = true;
  loadCurrentProfile();
     }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
     {
      // Stores the menu so saveProfile can restore the add icon later, and tints both items.
      getMenuInflater().inflate(MiscIds.miscIdA, menu);
      this.menu = menu;
      MenuItem item = this.menu.findItem(ViewIds.viewIdSmallF);
      tintIcon(item.getIcon());
      item = this.menu.findItem(ViewIds.viewIdSmallE);
      tintIcon(item.getIcon());
      return true;
     }

   /**
    * One item opens the profile chooser. The other toggles new-profile mode. Leaving that mode
    * restores the add icon, sets selector visibility by profile count and refills the form from
    * currentProfile. Entering it removes the icon, shows a white title, clears the form and hides
    * the selector. Any other item calls leaveScreen. Every branch returns true.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
     {
      int id = item.getItemId();
      if (id == ViewIds.viewIdSmallF)
        {
         showProfileChooser();
         return true;
        }
       else if (id == ViewIds.viewIdSmallE)
        {
         if (newProfile)
           {
            item.setIcon(this.getResources().getDrawable(DrawableIds.drawableIdSmallP));
            tintIcon(item.getIcon());
            newProfile = false;
            //Se actualizan los perfiles de servidor
            ServerProfileStore store = new ServerProfileStore(getBaseContext().getFilesDir().getPath());
            List<PerfilServidor> perfiles = store.loadProfiles();
            if (1 >= perfiles.size())
               selectButton.setVisibility(View.GONE);
            else
               selectButton.setVisibility(View.VISIBLE);
            if(null != currentProfile)
               fillFields(currentProfile);
          }
         else
          {
           item.setIcon(null);
           String title = getResources().getString(ResourceIds.resourceId7f1100af);
           SpannableString spanString = new SpannableString(title);
           spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0); //fix the color to white
           item.setTitle(spanString);
           clearFields();
           newProfile = true;
           // Esconder el botón de selección mientras se agrega un nuevo servidor
           selectButton.setVisibility(View.GONE);
          }
         return true;
        }
       else
        {
         leaveScreen();
         return true;
        }
  }
  }
