/*
 * Broadcast receiver that holds the SensorMonitorService passed to its constructor. On screen-on,
 * user-present and screen-off broadcasts it records a state in ScreenState. Depending on the
 * "sensor_effect" preference (default "90") and "only_lockscreen", it then tells the service to
 * unregister its sensors or to restart them through sensorSwitch. The isSensorKill flag stays in
 * this instance between broadcasts and records a stop, so a restart only follows an earlier stop.
 */
package aky.akshay.coveralgorithm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class ScreenEvent extends BroadcastReceiver {
    // Debug LOG tag name initialization
    public static final String LOG_TAG = "ScreenEvent";

    private SensorMonitorService monitor;
    private boolean isSensorKill = false;

    public ScreenEvent(SensorMonitorService service) {
        monitor = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Preference initialization getting preference file by default name
        // context etc.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        String sensor_effect = pref.getString("sensor_effect", "90");
        boolean only_lockscreen = pref.getBoolean("only_lockscreen", false);
        // Screen on records LOCK. With "89" the sensors stop here; with "88" they restart only if
        // an earlier event stopped them.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.d(LOG_TAG, "Device/Screen ON");
            ScreenState.setScreenState(ScreenState.LOCK);
            if (sensor_effect.contentEquals("89")) {
                monitor.unregisterSensors(pref);
                isSensorKill = true;
                Log.d(LOG_TAG, "Disable Automaton started");
            }
            if (sensor_effect.contentEquals("88") && isSensorKill) {
                monitor.sensorSwitch(pref);
                Log.d(LOG_TAG, "Automaton restarted");

            }
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.d(LOG_TAG, "User present / active");
            ScreenState.setScreenState(ScreenState.ACTIVE);
            // With only_lockscreen set, sensors stop once the user unlocks. For example, with
            // effect "90", user-present stops them and the next screen-off restarts them.
            if (only_lockscreen) {
                monitor.unregisterSensors(pref);
                isSensorKill = true;
                Log.d(LOG_TAG, "Disable Automaton started");
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.d(LOG_TAG, "Device/Screen OFF");
            ScreenState.setScreenState(ScreenState.UNLOCK);
            if (sensor_effect.contentEquals("88")) {
                monitor.unregisterSensors(pref);
                isSensorKill = true;
                Log.d(LOG_TAG, "Disable Automaton started");
            }
            if (sensor_effect.contentEquals("89") && isSensorKill) {
                isSensorKill = false;
                monitor.sensorSwitch(pref);
                Log.d(LOG_TAG, "Automaton restarted");
            }
            // For "88" this restart is skipped, so the screen-off stop above stays in force.
            if (only_lockscreen && !sensor_effect.contentEquals("88")) {
                if (isSensorKill) {
                    isSensorKill = false;
                    monitor.sensorSwitch(pref);
                    Log.d(LOG_TAG, "Automaton restarted");
                }
            }

        }
    }
}
