/*
 * Shows a dialog listing the device's accelerometer and linear acceleration sensors. The dialog is
 * built in a single pass when the fragment framework asks for it. Each sensor is looked up from
 * the system sensor service, and its reported properties (or an error string) are joined into one
 * message. The message is then handed to an AlertDialog that has only a dismiss button. Nothing is
 * kept between calls, so reopening the dialog queries the sensors again.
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
public class ShakeDialog extends DialogFragment
{
	public final String LOG_TAG = "ShakeDialog";

	public static ShakeDialog newInstance(int num)
	{
		return new ShakeDialog();
	}

	public ShakeDialog()
	{
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Log.d(LOG_TAG, "Shake Sensor Benchmark Test");

		// The host activity must be attached here, because the sensor service is taken from it
		// each time the dialog is created.
		SensorManager mSensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);

		String shake_data;

		// getDefaultSensor returns null when the device has no sensor of that type, which drives
		// the branch below.
		Sensor Shake = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		if (Shake != null)
		{
			// Success! There's a sensor.
			Log.d(LOG_TAG, "Shake Sensor Present");
			shake_data = "Accelerometer Sensor :\n\n" + "Name = " + Shake.getName() + "\nVendor = " + Shake.getVendor() + "\nVersion = " + Shake.getVersion() + "\nType = " + Shake.getType() + "\nResolution = " + Shake.getResolution() + "\nPower Consumed : " + Shake.getPower() + " mA" + "\nMax Range : " + Shake.getMaximumRange() + "\nMin Delay : " + Shake.getMinDelay() + " ms";
		}
		else
		{
			// Failure! No sensor.
			shake_data = getString(R.string.sensor_error);
		}

		// The same local is reused for the second sensor, and this section is always appended with
		// +=, so it follows the accelerometer text whether that text holds details or the error
		// string.
		Shake = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

		if (Shake != null)
		{
			// Success! There's a sensor.
			Log.d(LOG_TAG, "Shake Sensor Present");
			shake_data += "\n\nLinear Acceleration Sensor :\n\n" + "Name = " + Shake.getName() + "\nVendor = " + Shake.getVendor() + "\nVersion = " + Shake.getVersion() + "\nType = " + Shake.getType() + "\nResolution = " + Shake.getResolution() + "\nPower Consumed : " + Shake.getPower() + " mA" + "\nMax Range : " + Shake.getMaximumRange() + "\nMin Delay : " + Shake.getMinDelay() + " ms";
		}
		else
		{
			// Failure! No sensor.
			shake_data += "\n\nLinear Acceleration Sensor :\n\n" + getString(R.string.sensor_error);
		}

		// A neutral button with a null listener just dismisses the dialog; there is no other
		// action.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.sensor_accelerometer_test_title)
				.setIcon(android.R.drawable.ic_menu_always_landscape_portrait)
				.setMessage(shake_data)
				.setNeutralButton(R.string.done, null)
				.create();
	}
}
