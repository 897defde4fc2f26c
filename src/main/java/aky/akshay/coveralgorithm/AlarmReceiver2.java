/*
 * Broadcast handler that starts SensorMonitorService whenever it fires, the counterpart of
 * AlarmReceiver, logging and showing a long toast with the app name prefixed.
 */
package aky.akshay.coveralgorithm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class AlarmReceiver2 extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent){
		Log.d("AlarmReceiver2", "Stopped Night Mode");

		//Start the service
		Intent sensor_service = new Intent(context, SensorMonitorService.class);
		// Starting a service that is already running delivers another start command to it rather
		// than creating a second instance.
		context.startService(sensor_service);
		Toast.makeText(context, new StringBuilder(context.getString(R.string.app_name)).append(": Stopped Night Mode").toString(), Toast.LENGTH_LONG).show();
	}
}
