/*
 * Builds the "like this app" prompt as an AlertDialog with two buttons. The positive button opens
 * this app's store page through a market URI. The negative button has no listener, so it only
 * dismisses the dialog. newInstance returns a plain fragment and stores no arguments.
 */
package aky.akshay.coveralgorithm.DialogFragment;

import aky.akshay.coveralgorithm.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

@SuppressLint("NewApi")
public class RateDialog extends DialogFragment {

	public static RateDialog newInstance(int title) {
		RateDialog fragment = new RateDialog();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.like_app_title)
				.setMessage(R.string.like_app_summary)
				.setPositiveButton(R.string.rate_it,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The URI uses the package name read from the hosting activity at
								// click time, so it follows whatever package the app is installed
								// under.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("market://details?id=" + getActivity().getPackageName())));
							}
						}).setNegativeButton(R.string.later, null).create();
	}
}
