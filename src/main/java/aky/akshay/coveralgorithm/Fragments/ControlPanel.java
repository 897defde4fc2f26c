/*
 * Builds the main control settings screen. Like the advanced screen, it records whether the sensor
 * monitor service was running and stops it. It then links two preferences to custom behaviour: the
 * orientation checkbox is mirrored into a separate shared-preference flag, and the sensor-mode
 * entry opens the SensorCards dialog.
 */
package aky.akshay.coveralgorithm.Fragments;

import aky.akshay.coveralgorithm.DialogFragment.SensorCards;
import aky.akshay.coveralgorithm.R;
import aky.akshay.coveralgorithm.SensorMonitorService;
import aky.akshay.coveralgorithm.Utils.Utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class ControlPanel extends PreferenceFragment
{
	protected static final String LOG_TAG = "ControlPanel";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_control_panel, false);
		addPreferencesFromResource(R.xml.pref_control_panel);

		// Same pause logic as the advanced panel: record whether the monitor was running, then
		// stop it if so.
		if(Utils.isServiceRunning(SensorMonitorService.class.getName(), getActivity()))
		{
			Utils.setSensorStatus(true);
			getActivity().stopService(new Intent(getActivity(), SensorMonitorService.class));
		}
		else
		{
			Utils.setSensorStatus(false);
		}

		CheckBoxPreference land = (CheckBoxPreference) findPreference("disable_orientation");

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// The checkbox's own key is "disable_orientation", but other code reads "ignore_land". The
		// checkbox is therefore loaded from "ignore_land" here so the two always start in
		// agreement.
		boolean ignore_land = pref.getBoolean("ignore_land", false);

		land.setChecked(ignore_land);
		land.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				SharedPreferences.Editor mEditor;
				mEditor = pref.edit();

				// For a CheckBoxPreference, newValue is a Boolean, so its text is "true" or
				// "false".
				if (newValue.toString().contentEquals("true"))
				{
					mEditor.putBoolean("ignore_land", true);
				}
				else
				{
					mEditor.putBoolean("ignore_land", false);
				}

				mEditor.apply();

				// Returning true lets the checkbox also save its own "disable_orientation" value
				// alongside the mirrored flag.
				return true;
			}
		});

		// Tapping this entry opens the sensor-mode chooser dialog instead of a built-in editor.
		// Returning false leaves default click handling in place.
		final Preference chooser = findPreference("set_sensor_mode");

		chooser.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				SensorCards dialog = SensorCards.newInstance(0);
				dialog.show(getFragmentManager(), LOG_TAG);
				return false;
			}
		});
	}
}
