/*
 * Passes each BLE scan result's device to the owning activity's addScannedDevice; batch results
 * are ignored and scan failures are only logged.
 */
package com.caldarex.candadoble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.List;

class ScanResultCallback extends IdentificacionActivity.BaseScanCallback
{
	final IdentificacionActivity activity;

	ScanResultCallback( IdentificacionActivity identificacionActivity ) {
		// BaseScanCallback is an inner class of the activity, so its constructor must receive the
		// enclosing instance this way.
		identificacionActivity.super();
		this.activity = identificacionActivity;
	}

	@Override
	public void onScanResult( int callbackType, ScanResult scanResult ) {
		BluetoothDevice bluetoothDevice = scanResult.getDevice();

		activity.addScannedDevice( bluetoothDevice );
	}

	@Override
	public void onBatchScanResults( List<ScanResult> results ) {
	}

	@Override
	public void onScanFailed( int errorCode ) {
		Log.e( "Scan Failed", "Error Code: " + errorCode );
	}
}
