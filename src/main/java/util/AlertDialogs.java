package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.caldarex.candadoble.DrawableIds;
import com.caldarex.candadoble.MyApplication;
import com.caldarex.candadoble.StringIds;

/**
 * Shared dialogs used across the app. Each helper builds and shows a
 * standard AlertDialog.
 */
public abstract class AlertDialogs {

    /** Non-localized "Atención" (attention) dialog with an "Aceptar" button. */
    public static void showAttention(Context context, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Title and button text are fixed Spanish strings, whatever the app language.
        alertDialog.setTitle("Atención");
        alertDialog.setMessage(message);
        // The listener does nothing; a positive button dismisses the dialog on its own.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Close dialog
            }
        });
        alertDialog.setIcon(DrawableIds.iconAttention);
        alertDialog.show();
    }

    /** Error dialog using the localized title (StringIds.errorTitle) and positive button text. */
    public static void showLocalizedError(Context context, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Localized text comes from the application instance's resources, not from the context
        // passed in.
        alertDialog.setTitle(MyApplication.getInstance().getResources().getString(StringIds.errorTitle));
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MyApplication.getInstance().getResources().getString(StringIds.positiveButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Close dialog
            }
        });
        alertDialog.setIcon(DrawableIds.iconError);
        alertDialog.show();
    }

    /** Non-localized "Información" dialog with centered message text and an "Aceptar" button. */
    public static void showInfo(Context context, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Información");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Close dialog
            }
        });
        alertDialog.setIcon(DrawableIds.iconInfo);
        alertDialog.show();
        // The message view exists only once show() has built the dialog content, so this lookup
        // must come after show(); called earlier it finds nothing.
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /** Warning dialog using the localized title (StringIds.warningTitle) and positive button text. */
    public static void showLocalizedWarning(Context context, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(MyApplication.getInstance().getResources().getString(StringIds.warningTitle));
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MyApplication.getInstance().getResources().getString(StringIds.positiveButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Close dialog
            }
        });
        alertDialog.setIcon(DrawableIds.iconWarning);
        alertDialog.show();
    }
}
