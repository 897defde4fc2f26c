package aky.akshay.coveralgorithm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

// This is starting Activity that unlocks the device for a while then goes away
public class AutoUnlock extends Activity {
	/**
	 * How long the keyguard-dismiss flag stays set before it is cleared and the activity finishes.
	 */
	private static int finish_time = 800; //in ms
	private Handler handler;
	private Window window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window = getWindow();

		// Unlocks the device
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		handler = new Handler(getMainLooper());
		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The delay starts after creation completes. The flag is cleared before finish() so the
		// keyguard is dismissed only for this short window.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				finish();
			}
		}, finish_time);
	}
}
