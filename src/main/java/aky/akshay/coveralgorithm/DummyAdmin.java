/*
 * Opens the system screen that asks to activate DeviceAdmin as a device administrator, showing the
 * app's explanation text, and waits for it. Whatever the result, granted or declined,
 * onActivityResult only finishes, so this activity never shows its own content.
 */
package aky.akshay.coveralgorithm;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

// Asks the user to make DeviceAdmin a device administrator, then goes away
public class DummyAdmin extends Activity {
	private static final String LOG_TAG = "DummyAdmin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "Requesting Device Administrator");
		Intent admin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		admin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, DeviceAdmin.class));
		admin.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_description));
		startActivityForResult(admin, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}
}
