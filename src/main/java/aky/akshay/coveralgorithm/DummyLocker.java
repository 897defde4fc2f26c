/*
 * Locks the screen at once when DeviceAdmin is an active administrator, and otherwise does
 * nothing. Either way it finishes straight away. The admin check comes first because lockNow
 * throws a SecurityException without active admin rights.
 */
package aky.akshay.coveralgorithm;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.util.Log;

// Locks the screen from the notification's Lock action
public class DummyLocker extends Activity {
	private static final String LOG_TAG = "DummyLocker";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		if (mDPM.isAdminActive(new ComponentName(this, DeviceAdmin.class))) {
			Log.d(LOG_TAG, "Locking Device");
			mDPM.lockNow();
		}
		finish();
	}
}
