/*
 * Shows the preference headers from XML and lets only fragments under this package's Fragments
 * subpackage be loaded. When destroyed with the static flag in Utils set, it clears the flag and
 * starts SensorMonitorService again.
 */
package aky.akshay.coveralgorithm;

import aky.akshay.coveralgorithm.Utils.Utils;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {
	private static final String LOG_TAG = "SettingsActivity";

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return fragmentName.startsWith(getPackageName() + ".Fragments.");
	}

	// Starts the service again when a panel stopped it to apply the new settings
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is cleared before the start, so a later destroy doesn't restart the service
		// again.
		if (Utils.getSensorStatus()) {
			Log.d(LOG_TAG, "Restarting Sensor Service");
			Utils.setSensorStatus(false);
			startService(new Intent(this, SensorMonitorService.class));
			Toast.makeText(this, R.string.sensor_restart_toast, Toast.LENGTH_SHORT).show();
		}
	}
}
