/*
 * Builds a plain notice dialog showing the custom tweaks title and summary. Its one neutral button
 * has a null listener, so a tap only dismisses it, and newInstance returns a fresh fragment with
 * no arguments.
 */
package aky.akshay.coveralgorithm.DialogFragment;

import aky.akshay.coveralgorithm.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

@SuppressLint("NewApi")
public class CustomROMDialog extends DialogFragment {

	public static CustomROMDialog newInstance(int title) {
		CustomROMDialog fragment = new CustomROMDialog();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.custom_tweaks_title)
				.setMessage(R.string.custom_tweaks_summary)
				.setNeutralButton(R.string.got_it, null).create();
	}
}
