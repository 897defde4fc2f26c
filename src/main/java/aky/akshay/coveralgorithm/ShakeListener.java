/*
 * Detects shakes from accelerometer events and calls a registered OnShakeListener. resume reads
 * the preferences to choose the sensor (plain or linear acceleration), the threshold and the
 * sampling rate, then registers for events. The constructor calls resume, and pause unregisters.
 * Each event updates a decaying sum of changes in acceleration magnitude, and the callback fires
 * on every event where that sum is above the threshold, so one shake can fire it several times.
 */
package aky.akshay.coveralgorithm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class ShakeListener implements SensorEventListener
{
  private SensorManager mSensorMgr;
  private OnShakeListener mShakeListener;
  private Context mContext;
  private float mAccelLast;
  /**
   * The decaying sum of magnitude changes, in m/s², that is compared with SHAKE_THRESHOLD.
   */
  private float mAccel;
  private float mAccelCurrent;
  private int SHAKE_THRESHOLD = 2;
  

  public interface OnShakeListener {
	public void onShake();
  }

  public ShakeListener(Context context) { 
	mContext = context;
	resume();
  }

  public void setOnShakeListener(OnShakeListener listener)
  {
    mShakeListener = listener;
  }

  public void resume() {
    mSensorMgr = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
    
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
    String shake_type = pref.getString("shake_type", "coaxial_shake");
    
    Sensor Accelerometer = null;
    
	// Both magnitudes start at standard gravity, so for the plain accelerometer the first reading
	// from a device at rest gives a change near zero rather than about 9.8.
	mAccel = 0.00f;
	mAccelCurrent = SensorManager.GRAVITY_EARTH;
	mAccelLast = SensorManager.GRAVITY_EARTH;
    
	// Any shake_type other than these two values leaves Accelerometer null.
	if (shake_type.contentEquals("coaxial_shake")) {
		Accelerometer =  mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);  
	} else if (shake_type.contentEquals("linear_shake")){	
		Accelerometer =  mSensorMgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION); 
	}
    
    if (mSensorMgr == null) {
    	throw new UnsupportedOperationException("Sensors not supported");
    }   
    
    String shake_detect = pref.getString("shake_detection", "default_shake");
    
    // The thresholds are 5 for medium_shake, 10 for heavy_shake and 2 for any other value,
    // including the default.
    if(shake_detect.contentEquals("medium_shake")) {
    	SHAKE_THRESHOLD = 5;
    } else if(shake_detect.contentEquals("heavy_shake")) {
    	SHAKE_THRESHOLD = 10;
    } else {
    	SHAKE_THRESHOLD = 2;
    }
    
    int sensitivity = setSensorSensitivity();
    
    // The delay constant chosen from the sensor_sensitivity preference is passed here as the
    // sampling rate.
    boolean supported = mSensorMgr.registerListener(this, Accelerometer, sensitivity);

	// If registration fails, the listener is removed, an error toast is shown and
	// SensorMonitorService is stopped.
	if (!supported) {
		mSensorMgr.unregisterListener(this);
		Intent intent = new Intent(mContext, SensorMonitorService.class);
		Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
		mContext.stopService(intent);
	}
  }

  public void pause() {
    if (mSensorMgr != null) {
      mSensorMgr.unregisterListener(this);
      // Clearing the manager makes a second pause do nothing; resume fetches it again.
      mSensorMgr = null;
    }
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy) { }
  
  /**
   * Maps sensor_sensitivity as follows: vh_sensi to FASTEST, h_sensi to GAME, l_sensi to UI, and
   * anything else, including the default m_sensi, to NORMAL.
   */
  private int setSensorSensitivity() {
	  
      int sensitivity = SensorManager.SENSOR_DELAY_NORMAL;
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
      String sensi = pref.getString("sensor_sensitivity", "m_sensi");

      if(sensi.contentEquals("vh_sensi")) {
      	sensitivity = SensorManager.SENSOR_DELAY_FASTEST;
      } else if(sensi.contentEquals("h_sensi")) {
      	sensitivity = SensorManager.SENSOR_DELAY_GAME;
      } else if(sensi.contentEquals("l_sensi")) {
      	sensitivity = SensorManager.SENSOR_DELAY_UI;
      }   
      return sensitivity;
  }
  
  public void onSensorChanged(SensorEvent event) {

      float AXIS_X = event.values[0];
	  float AXIS_Y = event.values[1];
	  float AXIS_Z = event.values[2];
	   
	  mAccelLast = mAccelCurrent;
	  // This is the magnitude of the three-axis vector, so the direction of movement does not
	  // matter.
	  mAccelCurrent = (float) Math.sqrt(AXIS_X * AXIS_X + AXIS_Y * AXIS_Y + AXIS_Z * AXIS_Z);
	  float delta = mAccelCurrent - mAccelLast;
	  // The sum loses 10% per event and then adds the latest change. Example: starting from 0, a
	  // magnitude jump from 9.8 to 12.5 gives a delta of 2.7 and a sum of 2.7, above the default
	  // 2. A following steady 12.5 gives 2.43, which is still above the threshold, so onShake
	  // fires again.
	  mAccel = mAccel * 0.9f + delta; 
	  
	  if(mAccel > SHAKE_THRESHOLD) {	 
		  if(mShakeListener != null) {
			  mShakeListener.onShake();
		  }	
	  }
  }
}
