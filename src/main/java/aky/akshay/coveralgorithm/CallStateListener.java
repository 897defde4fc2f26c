/*
 * Pauses SensorMonitorService while a call rings or is active and starts it again when the phone
 * returns to idle. The flag mCallState is reloaded from preferences at every callback and written
 * back through setPref, so a stop is remembered across the listener instances that CallReceiver
 * replaces. Only a stop made here sets the flag, so idle restarts the service only if this class
 * stopped it.
 */
package aky.akshay.coveralgorithm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallStateListener extends PhoneStateListener{
	private static final String LOG_TAG = "CallStateListener";
	/**
	 * Overwritten from preferences at each callback, so its value between calls is never relied
	 * on.
	 */
	boolean mCallState=false;
	Context context;

	public CallStateListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state,String incomingNumber){
		super.onCallStateChanged(state, incomingNumber);
		
		mCallState = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mCallState", false);

		switch(state){
			case TelephonyManager.CALL_STATE_IDLE:
				Log.d(LOG_TAG, "Device is idle i.e no calls");
				// Example: ringing with the service running stops it and stores true; the later
				// idle starts it and stores false. An idle with no earlier stop just stores false.
				if (mCallState){
					context.startService(new Intent(context, SensorMonitorService.class));
				}
				mCallState=false;
				setPref();
				Log.d(LOG_TAG, "Phone state Idle" );
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.d(LOG_TAG, "Device is in call");
				// When a ringing call is answered the service is already stopped, so this is
				// skipped and the true stored during ringing is kept.
				if(isServiceRunning(SensorMonitorService.class.getName())){
					context.stopService(new Intent(context, SensorMonitorService.class));
					mCallState = true;
					setPref();
				}
				Log.d(LOG_TAG, "Phone state OFF hook" );
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				Log.d(LOG_TAG, "Someone is calling");
				if(isServiceRunning(SensorMonitorService.class.getName())){
					context.stopService(new Intent(context, SensorMonitorService.class));
					mCallState = true;
					setPref();
				}
				Log.d(LOG_TAG, "Phone state Ringing");
				break;

			default:
				Log.w(LOG_TAG, "Unknown Call State");
				break;
		}
	}

	public boolean isServiceRunning(String service){
		boolean exists=false;
		// Returns true on the first running service whose class name matches.
		for (RunningServiceInfo running_service : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)){
			if (service.equals(running_service.service.getClassName())){
				exists=true;
				break;
			}
		}
		return exists;
	}

	private void setPref(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		// commit writes synchronously, so the next callback reads this value.
		edit.putBoolean("mCallState", mCallState);
		edit.commit();
	}
}
