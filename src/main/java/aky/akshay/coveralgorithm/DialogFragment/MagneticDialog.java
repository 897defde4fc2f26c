/*
 * Builds an alert dialog that lists the default magnetic field sensor: name, vendor, version,
 * type, resolution, power, maximum range and minimum delay, each on its own line. If the sensor is
 * absent, the dialog shows the sensor_error string. The icon is the platform's compass drawable,
 * and the neutral button has no listener, so it only closes the dialog.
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
public class MagneticDialog extends DialogFragment {

	public final String LOG_TAG = "MagneticDialog";

	public MagneticDialog() {

	}

	public static MagneticDialog newInstance(int title) {
		MagneticDialog fragment = new MagneticDialog();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "Magnetic Sensor Benchmark Test");

		SensorManager mSensorManager = (SensorManager) getActivity()
				.getSystemService(Context.SENSOR_SERVICE);
		String magnetic_data;
		// This is null when the device has no magnetic field sensor, which sends the code to the
		// else branch.
		Sensor Magnetic = mSensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (Magnetic != null) {
			Log.d(LOG_TAG, "Magnetic Sensor Present");
			// The numbers are appended exactly as the Sensor getters return them; getType appears
			// as its integer constant.
			magnetic_data = "Name = " + Magnetic.getName() + "\nVendor = "
					+ Magnetic.getVendor() + "\nVersion = "
					+ Magnetic.getVersion() + "\nType = " + Magnetic.getType()
					+ "\nResolution = " + Magnetic.getResolution()
					+ "\nPower Consumed : " + Magnetic.getPower()
					+ " mA\nMax Range : " + Magnetic.getMaximumRange()
					+ "\nMin Delay : " + Magnetic.getMinDelay() + " ms";
		} else {
			magnetic_data = getString(R.string.sensor_error);
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.sensor_magnet_test_title)
				.setIcon(android.R.drawable.ic_menu_compass)
				.setMessage(magnetic_data).setNeutralButton(R.string.done, null)
				.create();
	}

}
