/*
 * Builds a hint dialog that points the user to the settings screen. Its positive button starts
 * SettingsActivity from the hosting activity, while the negative button has a null listener and
 * only dismisses. The factory returns a new fragment without arguments, so the dialog's text
 * always comes from fixed string resources.
 */
package aky.akshay.coveralgorithm.DialogFragment;

import aky.akshay.coveralgorithm.R;
import aky.akshay.coveralgorithm.SettingsActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

@SuppressLint("NewApi")
public class HintDialog extends DialogFragment {

	public static HintDialog newInstance(int title) {
		HintDialog fragment = new HintDialog();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.hint)
				.setMessage(R.string.settings_message_hint)
				.setPositiveButton(R.string.open_now,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(getActivity(), SettingsActivity.class));
							}
						}).setNegativeButton(R.string.later, null).create();
	}
}
