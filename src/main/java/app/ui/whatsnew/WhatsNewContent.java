package app.ui.whatsnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.caldarex.candadoble.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Colección de datos de What's New.
 * <p>
 * Define el contenido de lo nuevo de cada versión y las utilidades
 * para mostrarlo.
 */
public abstract class WhatsNewContent {

    /**
     * Ítem de lista con ícono opcional (drawable resource ID).
     */
    public static class Feature {
        public final String text;
        public final Integer iconResId; // opcional: si es null, no muestra ícono

        public Feature(String text, Integer iconResId) {
            this.text = text;
            this.iconResId = iconResId;
        }
    }

    /**
     * Prefencias
     */
    public abstract static class WhatsNewPrefs {
        /**
         * Returns null until setLastShownVersion has stored a value, so a first run reads as never
         * shown.
         */
        public static String getLastShownVersion(Context ctx) {
            return ctx.getSharedPreferences("whats_new_prefs", Context.MODE_PRIVATE)
                    .getString("last_shown_version", null);
        }
        /**
         * Must use the same file and key as the getter. apply() writes to disk in the background,
         * but the getter sees the new value at once.
         */
        public static void setLastShownVersion(Context ctx, String version) {
            ctx.getSharedPreferences("whats_new_prefs", Context.MODE_PRIVATE)
                    .edit().putString("last_shown_version", version).apply();
        }
    }


    /**
     * Contenido Alerta confirmar versiones
     */
    public static @NonNull Pair<String, List<Feature>> buildDialogContent(
            String version,
            Context context
    ) {
        // The escape is one surrogate pair forming a single code point, so keep both halves
        // together. A null version is concatenated as the text "null".
        @SuppressLint("StringFormatInvalid")
        String title =  "\uD83D\uDD14 " + context.getResources().getString(R.string.newVersion) + " " +
                version;

        // Lista de novedades: texto + ícono opcional
        List<Feature> items = new ArrayList<>();
        // Items are shown in the order they are added. A null icon makes FeatureAdapter hide the
        // image.
        items.add(new Feature(context.getResources().getString(R.string.newFeatureA),
                R.drawable.ic_dashboard));
        items.add(new Feature(context.getResources().getString(R.string.newFeatureB),
                R.drawable.ic_open_gate));
        items.add(new Feature(context.getResources().getString(R.string.newFeatureC),
                R.drawable.ic_audit));
        items.add(new Feature(context.getResources().getString(R.string.newFeatureD),
                null));

        return new Pair<>(title, items);
    }


}
