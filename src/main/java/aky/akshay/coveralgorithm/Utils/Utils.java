/*
 * Holds process-wide helpers: a check of whether a service class is running, and a static flag
 * read by SettingsActivity. The flag lives only in this process's memory and starts as false.
 */
package aky.akshay.coveralgorithm.Utils;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {
	// Set when a settings panel stopped the running service
	private static boolean mSensorStatus;

	public static boolean isServiceRunning(String className, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo running_service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// This compares the full class name, so a caller must pass the service's qualified
			// name, such as its class's getName().
			if (className.equals(running_service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void setSensorStatus(boolean status) {
		mSensorStatus = status;
	}

	public static boolean getSensorStatus() {
		return mSensorStatus;
	}
}
