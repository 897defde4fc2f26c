/*
 * Broadcast handler that stops SensorMonitorService whenever it fires, logging the event and
 * showing a long toast with the app name before the message.
 */
package aky.akshay.coveralgorithm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d("AlarmReceiver", "Started Night Mode");
		
		// Stop the service
		Intent sensor_service = new Intent(context, SensorMonitorService.class);
		// stopService only returns false when the service is not running, so an alarm that fires
		// while it is already stopped still logs and shows the toast.
		context.stopService(sensor_service);
		Toast.makeText(context, new StringBuilder(context.getString(R.string.app_name)).append(": Started Night Mode").toString(), Toast.LENGTH_LONG).show();
	}
}
