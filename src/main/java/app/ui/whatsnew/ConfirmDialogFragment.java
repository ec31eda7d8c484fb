package app.ui.whatsnew;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldarex.candadoble.R;

import java.util.List;

/**
 * Diálogo con lista de novedades y botón de confirmación.
 * Llama al callback y solo entonces se puede cerrar evitando taps accidentales.
 */
public class ConfirmDialogFragment extends DialogFragment {

    public interface ConfirmCallback {
        void onConfirm();
    }

    private final String message;
    private final FeatureAdapter adapter = new FeatureAdapter();
    private final ConfirmCallback callback;

    public ConfirmDialogFragment(String message, ConfirmCallback callback) {
        this.message = message;
        this.callback = callback;
    }

    /**
     * The fragment manager recreates the dialog with this one, with no message, list or callback.
     */
    public ConfirmDialogFragment() {
        this(null, null);
    }

    /**
     * The callback runs before dismiss. With a null callback, the dialog is only dismissed.
     */
    private void onConfirmClicked(@NonNull AlertDialog dialog, View v) {
        // Llamar al callback
        if (callback != null) callback.onConfirm();
        dialog.dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog supplies the container later. The root's
        // layout params from the XML are therefore not applied.
        View content = LayoutInflater.from(requireContext())
                .inflate(R.layout.confirmation_dialog, null);

        TextView msg = content.findViewById(R.id.itemTxtNewVersion);
        RecyclerView list = content.findViewById(R.id.itemRecyclerChanges);
        Button ok = content.findViewById(R.id.buttonConfirm);

        // Texto
        msg.setText(message);

        // Lista de novedades
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter is created with the fragment, so setFeatures may run before or after this
        // point. Rows appear on the next bind either way.
        list.setAdapter(adapter);
        // No cargamos datos aquí: se cargan desde el padre con setFeatures.

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(content)
                .create();

        dialog.setCanceledOnTouchOutside(false); // evita cerrar tocando fuera

        // Evitar que el usuario cierre con back hasta confirmar
        setCancelable(false);

        // This button is the only way to close, since back and outside touches are both blocked
        // above.
        ok.setOnClickListener(v -> onConfirmClicked(dialog, v));
        return dialog;
    }

    // Permite que el padre setee la data del adapter (lista de Row/Feature)
    public void setFeatures(@Nullable java.util.List<WhatsNewContent.Feature> features) {
        adapter.setItems(features);
    }
}
