package app.ui.whatsnew;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caldarex.candadoble.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador para el ConfirmDialogFragment.
 * <p>
 * Muestra: bullet + texto y, si aplica, un ImageView(ic_) o GIF (Glide).
 */
public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {

    /**
     * When gifUrl is non-null, Glide loads it and it takes precedence over iconResId.
     */
    public static class Row {
        public final String title;
        public final String gifUrl; // puede ser URL o null
        public final Integer iconResId; // si no hay GIF

        public Row(String title, String gifUrl, Integer iconResId) {
            this.title = title;
            this.gifUrl = gifUrl;
            this.iconResId = iconResId;
        }
    }

    private final List<Row> items = new ArrayList<>();

    /**
     * Replaces the list rather than appending, and null leaves it empty. Rows built here always
     * have a null gifUrl, so only resource icons or no image appear.
     */
    public void setItems(@Nullable List<WhatsNewContent.Feature> features) {
        items.clear();
        if (features != null) {
            for (WhatsNewContent.Feature f : features) {
                items.add(new Row(f.text, null, f.iconResId));
            }
        }
        // A full refresh, because every row may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_whats_new_feature, parent, false);
        return new FeatureViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureViewHolder h, int position) {
        Row r = items.get(position);
        // A null title is shown as "• null".
        h.titleView.setText("• " + r.title);

        // Every branch sets visibility explicitly because recycled holders keep the previous row's
        // state. Without VISIBLE, a row bound after an iconless row would stay hidden.
        if (r.gifUrl != null) {
            h.iconView.setVisibility(View.VISIBLE);
            Glide.with(h.iconView.getContext()).load(r.gifUrl).into(h.iconView);
        } else if (r.iconResId != null) {
            h.iconView.setVisibility(View.VISIBLE);
            h.iconView.setImageResource(r.iconResId);
        } else {
            h.iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Both ids must exist in the item layout, or findViewById returns null and binding throws.
     */
    static class FeatureViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final ImageView iconView;

        FeatureViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.itemTxtFeature);
            iconView = itemView.findViewById(R.id.itemImgFeature);
        }
    }
}
