/*
 * Starts SensorMonitorService and shows a short toast on a received broadcast, but only when the
 * boot_sensor preference is true; it defaults to false.
 */
package aky.akshay.coveralgorithm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class BootReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent){
		boolean boot_value = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("boot_sensor", false);
		if (boot_value){
			context.startService(new Intent(context, SensorMonitorService.class));
			Toast.makeText(context, context.getString(R.string.boot_start), Toast.LENGTH_SHORT).show();
		}
	}
}
