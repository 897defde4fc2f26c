/*
 * Briefly turns the screen on and shows over the lock screen, then closes itself. onCreate adds
 * the two window flags. onPostCreate then schedules a task on the main thread that clears the
 * flags and finishes the activity after finish_time milliseconds.
 */
package aky.akshay.coveralgorithm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class Waker extends Activity {
	
	/**
	 * The delay, in milliseconds, before the flags are cleared and the activity finishes.
	 */
	private static int finish_time = 150;
	private Handler handler;
	private Window window;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// A handler on the main looper, so the delayed task touches the window on the UI thread.
		handler = new Handler(getMainLooper());	
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
			handler.postDelayed(new Runnable() {
			public void run() {
				window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				finish();
			}
			}, finish_time);
	}
	
}
