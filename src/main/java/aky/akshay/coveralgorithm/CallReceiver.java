/*
 * When the call_sensor preference is on (default true), each received broadcast replaces the
 * registered call-state listener with a new CallStateListener bound to that broadcast's context.
 */
package aky.akshay.coveralgorithm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver{	
	// The one listener that the call broadcasts keep registered
	private static CallStateListener mListener;

	@Override
	public void onReceive(Context context, Intent intent) {	
		boolean call = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("call_sensor", true);
			if (call){
				TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if (mListener != null) {
					// Removing the previous listener first keeps a single listener registered,
					// since the static field outlives each receiver instance.
					telephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
				}
				mListener = new CallStateListener(context);
				telephonyManager.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
}
