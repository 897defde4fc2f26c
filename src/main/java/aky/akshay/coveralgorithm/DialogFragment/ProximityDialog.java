/*
 * Builds an alert dialog that lists the default proximity sensor: name, vendor, version, type,
 * resolution, power, maximum range and minimum delay, one per line. When the sensor is missing,
 * the dialog shows the sensor_error string instead. The neutral button has no listener, so it only
 * closes the dialog.
 */
package aky.akshay.coveralgorithm.DialogFragment;

import aky.akshay.coveralgorithm.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;

@SuppressLint("NewApi")
public class ProximityDialog extends DialogFragment {

	public final String LOG_TAG = "ProximityDialog";

	public ProximityDialog() {

	}

	public static ProximityDialog newInstance(int title) {
		ProximityDialog fragment = new ProximityDialog();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "Proximity Sensor Benchmark Test");

		SensorManager mSensorManager = (SensorManager) getActivity()
				.getSystemService(Context.SENSOR_SERVICE);
		String proximity_data;
		// This is null on devices without a proximity sensor, which selects the error text in the
		// else branch.
		Sensor Proximity = mSensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (Proximity != null) {
			Log.d(LOG_TAG, "Proximity Sensor Present");
			// The maximum range is the largest reading the sensor reports, and many proximity
			// sensors report only near and far values.
			proximity_data = "Name = " + Proximity.getName() + "\nVendor = "
					+ Proximity.getVendor() + "\nVersion = "
					+ Proximity.getVersion() + "\nType = " + Proximity.getType()
					+ "\nResolution = " + Proximity.getResolution()
					+ "\nPower Consumed : " + Proximity.getPower()
					+ " mA\nMax Range : " + Proximity.getMaximumRange()
					+ "\nMin Delay : " + Proximity.getMinDelay() + " ms";
		} else {
			proximity_data = getString(R.string.sensor_error);
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.sensor_proximity_test_title)
				.setIcon(R.drawable.proximity).setMessage(proximity_data)
				.setNeutralButton(R.string.done, null).create();
	}

}
