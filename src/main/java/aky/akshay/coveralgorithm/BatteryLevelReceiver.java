/*
 * Stops SensorMonitorService when a received battery level is at or below a threshold chosen in
 * preferences, and restarts it once the level rises above that threshold. A persisted flag,
 * battery_starter_sensor, records that this receiver did the stopping, so it restarts only a
 * service it stopped itself. isServiceRunning scans the system's running services, and setPref
 * writes the flag synchronously.
 */
package aky.akshay.coveralgorithm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class BatteryLevelReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of every onReceive and read by both helpers, so they must only be called
	 * after onReceive has stored it.
	 */
	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// A broadcast without the level extra reads as 0.
		int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		// Any mode other than the three below, including the default battery_off, leaves this at
		// 0, so only a level of 0 or a missing extra takes the stop branch.
		int threshold_battery=0;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String battery_mode = pref.getString("auto_battery", "battery_off");

		if (battery_mode.contentEquals("battery_20")){
			threshold_battery = 20;
		}
		else if (battery_mode.contentEquals("battery_15")){
			threshold_battery = 15;
		}
		else if (battery_mode.contentEquals("battery_10")){
			threshold_battery = 10;
		}

		// Remembers whether the service was stopped by battery mode, so it can be started again once the level is above the threshold
		boolean starter_sensor = pref.getBoolean("battery_starter_sensor", false);
		// Example: with battery_15, a level of 15 stops a running service and stores true; a later
		// level of 16 restarts it and stores false. The toast shows on every low reading, even
		// when nothing was stopped.
		if (batteryLevel <= threshold_battery){
			Toast.makeText(context, new StringBuilder(context.getString(R.string.app_name)).append(": Battery Mode").toString(), Toast.LENGTH_LONG).show();
			if(isServiceRunning(SensorMonitorService.class.getName())){
				context.stopService(new Intent(context, SensorMonitorService.class));
				starter_sensor=true;
				setPref("battery_starter_sensor", starter_sensor);
			}
		}
		else if (batteryLevel > threshold_battery && starter_sensor){
			context.startService(new Intent(context, SensorMonitorService.class));
			starter_sensor=false;
			setPref("battery_starter_sensor", starter_sensor);
		}
	}

	public boolean isServiceRunning(String service){
		boolean exists=false;
		// Asks for every running service and returns true on the first one whose class name equals
		// the given name.
		for (RunningServiceInfo running_service : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)){
			if (service.equals(running_service.service.getClassName())){
				exists=true;
				break;
			}
		}
		return exists;
	}

	private void setPref(final String value, boolean starter){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putBoolean(value, starter);
		edit.commit();
	}
}
