/*
 * Shows the calibration settings screen and handles its reset entry. Clicking that entry wipes the
 * stored lock and unlock thresholds for light and magnet, then closes the host activity.
 */
package aky.akshay.coveralgorithm.Fragments;

import aky.akshay.coveralgorithm.R;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

public class Calibrate extends PreferenceFragment
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_calibrate, false);
		addPreferencesFromResource(R.xml.pref_calibrate);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen prefScreen, Preference pref)
	{

		// Only the reset key triggers this. The four threshold keys are removed and written with
		// apply(), which saves in the background. finish() then leaves the screen, so stale values
		// are not shown.
		if (pref.getKey().contentEquals("reset_calibrate"))
		{
			Toast.makeText(getActivity(), R.string.clear_values, Toast.LENGTH_SHORT).show();

			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.remove("light_lock");
			mEditor.remove("light_unlock");
			mEditor.remove("magnet_lock");
			mEditor.remove("magnet_unlock");
			mEditor.apply();
			getActivity().finish();
		}
		// Every click, including reset, is still passed to the superclass so normal preference
		// handling runs.
		return super.onPreferenceTreeClick(prefScreen, pref);
	}

}
