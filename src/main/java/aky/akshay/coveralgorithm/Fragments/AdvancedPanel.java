/*
 * Loads the advanced settings screen, filling in XML defaults only for keys not yet saved. It also
 * pauses the sensor monitor service while the screen is open.
 */
package aky.akshay.coveralgorithm.Fragments;

import aky.akshay.coveralgorithm.R;
import aky.akshay.coveralgorithm.SensorMonitorService;
import aky.akshay.coveralgorithm.Utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class AdvancedPanel extends PreferenceFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_advanced_panel, false);
		addPreferencesFromResource(R.xml.pref_advanced_panel);


		// The service's running state is recorded through Utils.setSensorStatus before stopping
		// it. True means it was running and has now been stopped; false means it was already off.
		if(Utils.isServiceRunning(SensorMonitorService.class.getName(), getActivity()))
		{
			Utils.setSensorStatus(true);
			getActivity().stopService(new Intent(getActivity(), SensorMonitorService.class));
		}
		else
		{
			Utils.setSensorStatus(false);
		}


	}
}
