package adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caldarex.candadoble.R;
import com.caldarex.candadoble.objects.ViewHolder;

import java.util.ArrayList;

/**
 * Every device found in the current scan (name and MAC rows), each listed once.
 */
public class ScannedDeviceAdapter extends BaseAdapter {
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private final LayoutInflater inflater;

    public ScannedDeviceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addDevice(BluetoothDevice device) {
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    /** Null when there is no device at that position. */
    public BluetoothDevice getDevice(int position) {
        return position >= 0 && position < devices.size() ? devices.get(position) : null;
    }

    public void clear() {
        devices.clear();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_scanned_device, parent, false);
            holder = new ViewHolder();
            holder.deviceName = view.findViewById(R.id.deviceName);
            holder.deviceAddress = view.findViewById(R.id.deviceAddress);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BluetoothDevice device = devices.get(position);
        holder.deviceName.setText(device.getName());
        holder.deviceAddress.setText(device.getAddress());
        return view;
    }
}
