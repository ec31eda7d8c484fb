/*
 * Plain holder for two TextView references, a device name and a device address.
 */
package com.caldarex.candadoble.objects;

import android.widget.TextView;

public class ViewHolder {
//Creamos dos propiedades
    public TextView deviceName;
    public TextView deviceAddress;

}
