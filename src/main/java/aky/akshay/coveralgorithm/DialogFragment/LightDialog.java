/*
 * Builds an alert dialog that lists the device's default light sensor: its name, vendor, version,
 * type, resolution, power draw, maximum range and minimum delay, one per line. If the device has
 * no light sensor, the dialog shows the sensor_error string instead. The single neutral button has
 * no listener, so pressing it only closes the dialog.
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
public class LightDialog extends DialogFragment {

	public final String LOG_TAG = "LightDialog";

	public LightDialog() {

	}

	public static LightDialog newInstance(int title) {
		LightDialog fragment = new LightDialog();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "Light Sensor Benchmark Test");

		SensorManager mSensorManager = (SensorManager) getActivity()
				.getSystemService(Context.SENSOR_SERVICE);
		String light_data;
		// getDefaultSensor returns null when the device has no sensor of this type, and that null
		// selects the error message below.
		Sensor Light = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (Light != null) {
			Log.d(LOG_TAG, "Light Sensor Present");
			// Each value is concatenated as it comes back; getType prints the numeric type
			// constant, not a readable name.
			light_data = "Name = " + Light.getName() + "\nVendor = "
					+ Light.getVendor() + "\nVersion = " + Light.getVersion()
					+ "\nType = " + Light.getType() + "\nResolution = "
					+ Light.getResolution() + "\nPower Consumed : "
					+ Light.getPower() + " mA\nMax Range : "
					+ Light.getMaximumRange() + "\nMin Delay : "
					+ Light.getMinDelay() + " ms";
		} else {
			light_data = getString(R.string.sensor_error);
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.sensor_light_test_title)
				.setIcon(R.drawable.light_sensor).setMessage(light_data)
				.setNeutralButton(R.string.done, null).create();
	}
}
