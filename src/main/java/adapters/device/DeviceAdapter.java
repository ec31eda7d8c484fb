package adapters.device;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caldarex.candadoble.R;

import java.util.ArrayList;

/**
 * Grid tiles of found locks (icon, site or name, MAC, background colour). A tap goes to the
 * listener given at construction.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.TileHolder> {

    public interface DeviceSelectionListener {
        void onDeviceSelected(DeviceItem item);
    }

    private final Context context;
    private final ArrayList<DeviceItem> items;
    private final DeviceSelectionListener listener;

    public DeviceAdapter(Context context, ArrayList<DeviceItem> items, DeviceSelectionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** The list is shared with the caller, which changes it; this redraws the grid. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(context).inflate(R.layout.item_device_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        final DeviceItem item = items.get(position);
        holder.itemView.setBackgroundColor(Color.parseColor(item.bgColor));
        holder.icon.setImageResource(item.icon);
        holder.site.setText(item.site);
        holder.site.setTextColor(Color.parseColor(item.textColor));
        holder.address.setText(item.address);
        holder.address.setTextColor(Color.parseColor(item.textColor));
        View.OnClickListener select = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeviceSelected(item);
            }
        };
        // A tap anywhere on the tile, its texts included, selects it.
        holder.itemView.setOnClickListener(select);
        holder.site.setOnClickListener(select);
        holder.address.setOnClickListener(select);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView site;
        final TextView address;

        TileHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.tileIcon);
            site = view.findViewById(R.id.tileSite);
            address = view.findViewById(R.id.tileAddress);
        }
    }
}
