/*
 * Turns three system broadcasts into ScreenState updates: screen on, user present and screen off
 * each set one ScreenState constant. Any other action leaves the state unchanged. Calling equals
 * on getAction() requires every delivered intent to carry an action.
 */
package aky.akshay.coveralgorithm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// Keeps ScreenState up to date with the screen's broadcasts
public class ScreenReceiver extends BroadcastReceiver {
	public static final String LOG_TAG = "ScreenReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			Log.d(LOG_TAG, "Device/Screen ON");
			ScreenState.setScreenState(ScreenState.LOCK);
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			Log.d(LOG_TAG, "User present / active");
			ScreenState.setScreenState(ScreenState.ACTIVE);
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			Log.d(LOG_TAG, "Device/Screen OFF");
			ScreenState.setScreenState(ScreenState.UNLOCK);
		}
	}
}
