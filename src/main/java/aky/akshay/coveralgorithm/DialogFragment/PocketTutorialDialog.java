/*
 * Shows the tuto_gesture layout inside an alert dialog that has no title or buttons of its own.
 * SensorCards opens it when the pocket heading card is long-pressed.
 */
package aky.akshay.coveralgorithm.DialogFragment;

import aky.akshay.coveralgorithm.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

@SuppressLint("NewApi")
public class PocketTutorialDialog extends DialogFragment {

	public final String LOG_TAG = "PocketTutorialDialog";

	public PocketTutorialDialog() {

	}

	public static PocketTutorialDialog newInstance(int title) {
		PocketTutorialDialog fragment = new PocketTutorialDialog();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "Pocket Tutorial Dialog");

		// The layout is inflated with a null parent, so layout parameters on its root view are not
		// applied; the builder then hosts the whole view.
		View sensor_mode = LayoutInflater.from(getActivity()).inflate(
				R.layout.tuto_gesture, null);

		return new AlertDialog.Builder(getActivity()).setView(sensor_mode)
				.create();
	}
}
