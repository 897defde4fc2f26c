/*
 * Builds a yes/no confirmation for resetting settings. On yes it clears the app's default shared
 * preferences and shows a toast, and on no it only closes.
 */
package aky.akshay.coveralgorithm.DialogFragment;

import aky.akshay.coveralgorithm.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

@SuppressLint("NewApi")
public class ResetDialog extends DialogFragment {

	public final String LOG_TAG = "ResetDialog";

	public static ResetDialog newInstance(int title) {
		ResetDialog fragment = new ResetDialog();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.reset_setting_title)
				.setMessage(R.string.reset_message)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							// Only the default preferences file is cleared, so named files such as
							// the "packages" one used for app selection keep their entries.
							// apply() writes asynchronously, so the toast can show before the disk
							// write ends.
							public void onClick(DialogInterface dialog, int which) {
								Log.d(LOG_TAG, "Resetting Settings");
								PreferenceManager.getDefaultSharedPreferences(getActivity())
										.edit().clear().apply();
								Toast.makeText(getActivity(), R.string.reset_settings_toast,
										Toast.LENGTH_SHORT).show();
							}
						}).setNegativeButton(android.R.string.no, null).create();
	}
}
