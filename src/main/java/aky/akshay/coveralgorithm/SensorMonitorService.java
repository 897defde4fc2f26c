/*
 * Runs as a sticky background service that watches proximity, light, magnetic-field and shake
 * input and, based on stored preferences, either locks the device through the device-policy
 * manager or wakes it. onStartCommand checks the admin state and runs setupService once;
 * setupService reads preferences, posts the notification, registers receivers and lets
 * sensorSwitch attach the listener set chosen by sensor_config. Listeners compare readings with
 * preference thresholds and ScreenState, then post LockDevice after mLockDelay or UnlockDevice at
 * once; those runnables end in LockMethod or UnlockMethod. ProximityValue and LuxValue are shared
 * between listeners, and mSensorConfig lets unregisterSensors detach what sensorSwitch attached.
 */
package aky.akshay.coveralgorithm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

/**
 * Most state lives in fields shared by the listeners, runnables and setup helpers, so a listener's
 * decision can depend on a value another listener wrote earlier, such as ProximityValue or
 * LuxValue.
 */
public class SensorMonitorService extends Service {

    /**
     * Binding is not supported; the service is driven only through start commands handled in
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    // Debug Statement
    private static final String LOG_TAG = "SensorMonitor";

    /**
     * Used for flip_proximity and pocket_split_proximity_shake. It re-reads sensor_effect on every
     * event, so a changed effect setting applies at the next reading without restarting. Any
     * reading other than exactly 0.0 counts as uncovered, so a sensor that reports a small nonzero
     * distance when covered never triggers a lock here.
     */
    private SensorEventListener ProximitySensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // Stored before branching because lockandVibrate checks ProximityValue again when the
            // delayed lock runs; uncovering the sensor during the delay therefore stops the lock
            // for proximity configurations.
            ProximityValue = event.values[0];

            String sensor_effect = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString("sensor_effect", "90");
            // The logs in sensorEffect show 88 selects lock only and 89 unlock only; any other
            // value, including the default 90, gets the combined branch below.
            if (sensor_effect.contentEquals("88")) {
                if (ScreenState.getScreenState() != ScreenState.UNLOCK && ProximityValue == 0.0) {
                    // Each covered reading posts another LockDevice; LockDevice and LockMethod
                    // remove queued copies, so a burst of covered readings during the delay
                    // results in one lock attempt.
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            } else if (sensor_effect.contentEquals("89")) {
                if (ScreenState.getScreenState() != ScreenState.LOCK && ProximityValue != 0.0f) {
                    UnlockHandler.post(UnlockDevice);
                }
            } else {
                // Combined lock and unlock: the state decides which half is checked, so a single
                // reading either schedules a lock or posts an unlock, never both.
                Log.d(LOG_TAG, "Screen State = " + ScreenState.getScreenState());
                if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                    if (ProximityValue == 0.0) {
                        LockHandler.postDelayed(LockDevice, mLockDelay);
                    }
                } else if (ScreenState.getScreenState() != ScreenState.LOCK && ProximityValue != 0.0f) {
                    UnlockHandler.post(UnlockDevice);
                }
            }
        }
    };
    /**
     * Shared by every proximity listener and read by the magnet, fuse-light and shake callbacks
     * and by lockandVibrate. It starts at 0.0, which these checks treat as covered, so a shake
     * before the first proximity event passes the lock test in shakeProximity.
     */
    private float ProximityValue = 0.0f;

    /**
     * Created only for configurations with shake in their name; unregisterSensors pauses it for
     * those same configurations.
     */
    protected ShakeListener mShaker;

    /**
     * Admin state read on every start command; lock paths call lockNow only while this is true.
     */
    private boolean isActive;
    /**
     * Set before setupService runs so that later start commands, for example from the
     * notification's Stop action, do not register receivers and listeners a second time.
     */
    private boolean isSetup;
    /**
     * The configuration sensorSwitch registered with, kept so unregisterSensors detaches those
     * listeners even if the sensor_config preference has since changed.
     */
    private String mSensorConfig;
    private DevicePolicyManager mDPM;

    /**
     * Non-null only when skip_lock was on during setup; onDestroy re-enables the keyguard through
     * it.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;

    /**
     * Created in setSayTime; set back to null when initialization or language selection fails and
     * in onDestroy.
     */
    private TextToSpeech mTTS;

    /**
     * isHome and isAutoUnlock are read from preferences once in setupLockScreen and act in
     * UnlockFunction after every wake.
     */
    boolean isHome;
    boolean isAutoUnlock;
    /**
     * Read in onDestroy to decide whether the keyguard must be re-enabled.
     */
    private boolean isSkipLock;

    // Vibration Stuff
    private Vibrator mVibrator;
    /**
     * Vibration length in milliseconds; setupVibration replaces it with vibrator_time, whose
     * default is also 300.
     */
    long mVibrateTime = 300;
    /**
     * isVibrateON adds a vibration after a wake in UnlockFunction; isVibrateOFF adds one after a
     * lock in lockandVibrate.
     */
    boolean isVibrateON;
    boolean isVibrateOFF;
    /**
     * Every preference read, system service lookup and receiver registration goes through this
     * context, so it must be set before any helper runs; onStartCommand assigns it first.
     */
    Context mContext;

    /**
     * Each receiver stays null unless its setup helper registered it, which is how onDestroy knows
     * what to unregister.
     */
    BroadcastReceiver ScreenInfo;
    BroadcastReceiver BatterLevelInfo;

    BroadcastReceiver CallInfo;

    /**
     * Can be switched off later by the asynchronous TTS init callback, after which speakOut is no
     * longer called.
     */
    boolean isSayTime;

    /**
     * Milliseconds the unlock wake lock is held; setupUnlockTime replaces it with unlock_timeout
     * seconds times 1000, so the default of 3 gives 3000. When sensorEffect skips that call, 1400
     * stays in effect.
     */
    long mUnlockTimeout = 1400; // Synonym for unlock lag time
    /**
     * Milliseconds between a lock trigger and LockDevice running; setupLockLagTime replaces it
     * with lock_delay seconds times 1000, so the default of 2 gives 2000.
     */
    long mLockDelay = 1500; // Synonym for lock lag time

    /**
     * Counts quick covered-to-next-event transitions for the pocket swipe gesture; the 500 ms
     * check in SwipeProximityListener resets it to 0.
     */
    private int mSwipeState;

    /**
     * Flags for the wake lock taken by UnlockMethod; setWakeType picks the level and always keeps
     * ACQUIRE_CAUSES_WAKEUP, which turns the screen on, and ON_AFTER_RELEASE.
     */
    private int mWakeLockType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;

    private PowerManager mPowerManager;

    /**
     * Screen wake lock held for the whole service lifetime when keep_on is set; onDestroy releases
     * it.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * The system creates services through a public no-argument constructor; mContext is therefore
     * assigned later, in onStartCommand.
     */
    public SensorMonitorService() {

    }

    //Integral & Global variables for Magnetic & Light Sensor
    private float LuxValue;

    // Integral and global variables used in onSensorChanged.
    private double mPresentTime;

    /**
     * Time in milliseconds and reading of the previous proximity event; a time of 0.0 means no
     * event has been seen yet.
     */
    private double mPreviousTime;
    private double mPreviousValue;

    /**
     * Lock half of the pocket_proximity mode: a covered reading schedules LockDevice unless the
     * state is UNLOCK. sensorSwitch registers it for the lock-only and combined effects.
     */
    private SensorEventListener SwipeLockListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        public void onSensorChanged(SensorEvent event) {

            ProximityValue = event.values[0];

            if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                if (ProximityValue == 0.0) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            }

        }
    };

    /**
     * Unlock half of pocket_proximity, detecting a double wave. An event counts when the previous
     * reading was 0.0 and it arrives within 300 ms of the previous event; the first count
     * schedules a check 500 ms later that unlocks if the count exceeds 1. Example: covered at 0
     * ms, uncovered at 150 (count 1, check scheduled for 650), covered at 250, uncovered at 380
     * (count 2); at 650 the count is 2, so UnlockDevice is posted.
     */
    private final SensorEventListener SwipeProximityListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(final SensorEvent event) {

            mPresentTime = System.currentTimeMillis();

            // On the very first event the gap is zero and the previous value starts at 0.0, so
            // that event already counts once.
            if (mPreviousTime == 0.0) {
                mPreviousTime = mPresentTime;
            }

            if (mPreviousValue == 0.0 && (mPresentTime - mPreviousTime) < 300.0) {
                mSwipeState++;

                if (mSwipeState == 1) {

                    // Scheduled only on the transition to 1; further counts inside the 500 ms
                    // window just raise the counter the runnable reads.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            if (getGestureCount() > 1) {
                                UnlockHandler.post(UnlockDevice);
                            }

                            // Reset whether or not the unlock fired, so the next gesture starts
                            // from zero and can schedule a new check.
                            setGestureCount(0);
                        }
                    }, 500);

                }

            }

            // Updated after the test so the next event is compared with this one.
            mPreviousTime = mPresentTime;
            mPreviousValue = event.values[0];

        }

    };

    // Magnetic Field Sensor
    private SensorEventListener MagneticFieldSensor = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Thresholds are re-read on every event, so changes in settings apply at once.
            int lock = pref.getInt("magnet_lock", 90);
            int unlock = pref.getInt("magnet_unlock", 25);

            // Magnitude of the magnetic field vector
            double AbsMag = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1]
                    + event.values[2] * event.values[2]);

            String sensor_effect = pref.getString("sensor_effect", "90");
            if (sensor_effect.contentEquals("88")) {
                if (ScreenState.getScreenState() != ScreenState.UNLOCK && AbsMag >= lock) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            } else if (sensor_effect.contentEquals("89")) {
                if (ScreenState.getScreenState() != ScreenState.LOCK && AbsMag <= unlock) {
                    UnlockHandler.post(UnlockDevice);
                }
            } else if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                if (AbsMag >= lock) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            } else if (ScreenState.getScreenState() != ScreenState.LOCK && AbsMag <= unlock) {
                UnlockHandler.post(UnlockDevice);
            }
        }
    };

    /**
     * Used for flip_magnet_proximity. Locking needs both a strong field and a covered proximity
     * sensor, while unlocking depends only on ProximityValue, which ProximityShakeSensorListener
     * keeps current; decisions are made only when a magnetometer event arrives.
     */
    private SensorEventListener MagneticProximitySensor = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            int lock = pref.getInt("magnet_lock", 90);

            // Magnitude of the magnetic field vector
            double AbsMag = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1]
                    + event.values[2] * event.values[2]);

            String sensor_effect = pref.getString("sensor_effect", "90");
            if (sensor_effect.contentEquals("88")) {
                if (ScreenState.getScreenState() != ScreenState.UNLOCK && AbsMag >= lock && ProximityValue == 0.0) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            } else if (sensor_effect.contentEquals("89")) {
                if (ScreenState.getScreenState() != ScreenState.LOCK && ProximityValue != 0.0) {
                    UnlockHandler.post(UnlockDevice);
                }
            } else if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                if (AbsMag >= lock && ProximityValue == 0.0) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            } else if (ScreenState.getScreenState() != ScreenState.LOCK && ProximityValue != 0.0) {
                UnlockHandler.post(UnlockDevice);
            }
        }
    };

    /**
     * Only records the distance; the decisions that use it are made in shakeProximity or in
     * MagneticProximitySensor.
     */
    private SensorEventListener ProximityShakeSensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            ProximityValue = event.values[0];
        }
    };

    /**
     * Used for pocket_fuse_split_proximity_shake and driven by sensor_effect_split rather than
     * sensor_effect. With the default no_effect2, or any other unlisted value, no branch matches
     * and the listener only records the distance for the shake callback.
     */
    private SensorEventListener SplitProximitySensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            ProximityValue = event.values[0];

            String sensor_effect2 = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString("sensor_effect_split", "no_effect2");
            if (sensor_effect2.contentEquals("lock_on")) {
                if (ScreenState.getScreenState() != ScreenState.UNLOCK && ProximityValue == 0.0) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            } else if (sensor_effect2.contentEquals("unlock_on")) {
                if (ScreenState.getScreenState() != ScreenState.LOCK && ProximityValue != 0.0f) {
                    UnlockHandler.post(UnlockDevice);
                }
            } else if (sensor_effect2.contentEquals("lock_unlock_on")) {
                if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                    if (ProximityValue == 0.0) {
                        LockHandler.postDelayed(LockDevice, mLockDelay);
                    }
                } else if (ScreenState.getScreenState() != ScreenState.LOCK && ProximityValue != 0.0f) {
                    UnlockHandler.post(UnlockDevice);
                }
            }
        }
    };

    /**
     * Only records the light level so MagneticFieldListener can require a bright reading before
     * unlocking.
     */
    private SensorEventListener LightMagnetListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            LuxValue = event.values[0];
        }
    };

    /**
     * Used for flip_light. Readings above 1000 lux are ignored entirely. Otherwise it locks at or
     * below light_lock (default 10) and unlocks at or above light_unlock (default 11). Example
     * with defaults: 5 lux locks, 300 lux unlocks, 1500 lux does nothing.
     */
    private SensorEventListener LightSensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            LuxValue = event.values[0];

            if (LuxValue <= 1000.0f) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                int lock = pref.getInt("light_lock", 10);
                int unlock = pref.getInt("light_unlock", 11);
                String sensor_effect = pref.getString("sensor_effect", "90");
                if (sensor_effect.contentEquals("88")) {
                    if (ScreenState.getScreenState() != ScreenState.UNLOCK && LuxValue <= lock) {
                        LockHandler.postDelayed(LockDevice, mLockDelay);
                    }
                } else if (sensor_effect.contentEquals("89")) {
                    if (ScreenState.getScreenState() != ScreenState.LOCK && LuxValue >= unlock) {
                        UnlockHandler.post(UnlockDevice);
                    }
                } else if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                    if (LuxValue <= lock) {
                        LockHandler.postDelayed(LockDevice, mLockDelay);
                    }
                } else if (ScreenState.getScreenState() != ScreenState.LOCK && LuxValue >= unlock) {
                    UnlockHandler.post(UnlockDevice);
                }
            }
        }
    };

    /**
     * Used for flip_magnet_light. Locking needs only a strong field, but unlocking also needs the
     * latest LuxValue to reach light_unlock. LuxValue starts at 0.0, so with the default of 11 no
     * unlock can happen until a light event of at least 11 lux has arrived.
     */
    private SensorEventListener MagneticFieldListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            int lock = pref.getInt("magnet_lock", 90);
            int unlock = pref.getInt("magnet_unlock", 25);
            int lux_unlock = pref.getInt("light_unlock", 11);

            // Magnitude of the magnetic field vector
            double AbsMag = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1]
                    + event.values[2] * event.values[2]);

            String sensor_effect = pref.getString("sensor_effect", "90");
            if (sensor_effect.contentEquals("88")) {
                if (ScreenState.getScreenState() != ScreenState.UNLOCK && AbsMag >= lock) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            } else if (sensor_effect.contentEquals("89")) {
                if (ScreenState.getScreenState() != ScreenState.LOCK && AbsMag <= unlock && LuxValue >= lux_unlock) {
                    UnlockHandler.post(UnlockDevice);
                }
            } else if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                if (AbsMag >= lock) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            } else if (ScreenState.getScreenState() != ScreenState.LOCK && AbsMag <= unlock && LuxValue >= lux_unlock) {
                UnlockHandler.post(UnlockDevice);
            }
        }
    };

    /**
     * Unlock half of flip_proximity_light; the lock half is decided by FuseLightSensorListener on
     * light events.
     */
    private SensorEventListener FuseProximitySensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            ProximityValue = event.values[0];

            // Unlocks for unlock only (89) and lock & unlock (90)
            if (!PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString("sensor_effect", "90").contentEquals("88")
                    && ScreenState.getScreenState() != ScreenState.LOCK && ProximityValue != 0.0f) {
                UnlockHandler.post(UnlockDevice);
            }
        }
    };

    /**
     * Lock half of flip_proximity_light, acting on light events. It locks when distance plus lux
     * is at most light_lock, and for any effect other than 88 also whenever the distance is 0.
     * Example with the default threshold of 10: distance 0 and 4 lux gives 4, so a lock is
     * scheduled; distance 5 and 8 lux gives 13 with a nonzero distance, so nothing happens.
     */
    private SensorEventListener FuseLightSensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            LuxValue = event.values[0];

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            int lock = pref.getInt("light_lock", 10);
            if (pref.getString("sensor_effect", "90").contentEquals("88")) {
                if (ScreenState.getScreenState() != ScreenState.UNLOCK && ProximityValue + LuxValue <= lock) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            } else if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                if (ProximityValue + LuxValue <= lock) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                } else if (ProximityValue == 0.0) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            }
        }
    };

    /**
     * The parameter shadows the field, hence the explicit this.
     */
    private void setGestureCount(int mSwipeState) {
        this.mSwipeState = mSwipeState;

    }

    private int getGestureCount() {
        return this.mSwipeState;
    }

    /**
     * Lets a caller supply the context directly; when the system starts the service,
     * onStartCommand overwrites mContext with the base context anyway.
     */
    public SensorMonitorService(Context context) {
        mContext = context;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; on such a restart
     * the Intent is null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assigned before startAutomaton because every helper it calls reads preferences and
        // services through mContext.
        mContext = getBaseContext();
        try {
            // With a null Intent from a sticky restart, setup still runs and only the later
            // getBooleanExtra throws; catching NullPointerException here keeps that from ending
            // the start command.
            startAutomaton(intent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    /**
     * Runs on every start command in a fixed order: license flag and admin state, one-time setup,
     * admin prompt, license shutdown, then the notification's Stop request. stopSelf calls do not
     * return early, so each later step still runs.
     */
    private void startAutomaton(Intent intent) throws NullPointerException {

        // When is_license in the private Main file is true, the branch further down shows the
        // unlicensed message, removes the admin and stops the service.
        SharedPreferences IsLicensed = mContext.getSharedPreferences("Main", Context.MODE_PRIVATE);
        boolean reDebug = IsLicensed.getBoolean("is_license", false);

        mDPM = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = new ComponentName(mContext, DeviceAdmin.class);

        // Re-read on every start so an admin activated since the last start enables lockNow from
        // now on.
        isActive = mDPM.isAdminActive(adminComponent);

        Log.i(LOG_TAG, "Starting Service Setup");

        // Initialize Stuff, once: a later start command only reads its extras
        if (!isSetup) {
            isSetup = true;
            setupService();
        }

        // StartAdmin stops the service and opens the admin activity; setup has already run at this
        // point.
        if (!isActive) {
            StartAdmin();
        }

        if (reDebug) {
            //See if it is debugging or not
            Log.d(LOG_TAG, "Debugging Mode");
            Toast.makeText(mContext, R.string.unlicensed_dialog_body, Toast.LENGTH_LONG).show();
            // Removing the admin also makes later lockNow calls fail, although isActive still
            // holds the value read above.
            mDPM.removeActiveAdmin(adminComponent);
            stopSelf();
        }

        // notify_stop is checked only when notifications are on, because the notification's Stop
        // action is the only sender shown that sets it.
        boolean notify = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("sensor_notify", true);
        if (notify) {

            boolean stopped = intent.getBooleanExtra("notify_stop", false);
            if (stopped) {
                Log.d(LOG_TAG, "Notification Stopped");
                // Removed in both branches so the flag does not carry over if this Intent object
                // is reused.
                intent.removeExtra("notify_stop");
                Toast.makeText(mContext, mContext.getString(R.string.stop) + " " + mContext.getString(R.string.start_service_sensors), Toast.LENGTH_LONG).show();
                stopSelf();
            } else {
                intent.removeExtra("notify_stop");
            }
        }
    }

    // Stop the service and start the activity for admin activation
    private void StartAdmin() {
        // stopSelf only requests the stop; the activity is still launched below.
        Log.d(LOG_TAG, "Device Administrator is not activated");
        stopSelf();
        Intent dummy_admin = new Intent(mContext, DummyAdmin.class);
        // A service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        dummy_admin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(dummy_admin);
    }

    /**
     * The order matters: the notification comes first so startForeground runs early, the wake type
     * and delays are set before sensorSwitch attaches listeners that use them, and the receivers
     * registered here are what onDestroy unregisters.
     */
    private void setupService() {
        // Starting Notification
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        showNotification(pref);

        // Starting Text to Speech Engine
        setSayTime(pref);

        setWakeType(pref);

        sensorEffect(pref);

        // Setting Keep on
        keepScreenON(pref);

        // Setup Call State Listener
        setupCallListen(pref);

        // Setup Auto Battery mode
        setupBatteryMode(pref);


        // Setup Desired sensor
        sensorSwitch(pref);

        // Starting Receiver for Skip Lock Screen
        setupLockScreen(pref);

        // Setup Vibration
        setupVibration(pref);
    }

    /**
     * Unknown or default values fall back to a bright screen wake lock; mWakeLockType is used only
     * when UnlockMethod takes the wake lock branch.
     */
    private void setWakeType(SharedPreferences pref) {

        String wakelock_type = pref.getString("wakelock_type", "wake_type_1");
        if (wakelock_type.contentEquals("wake_type_2")) {
            mWakeLockType = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
        } else if (wakelock_type.contentEquals("wake_type_3")) {
            mWakeLockType = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
        } else {
            mWakeLockType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
        }
    }

    @SuppressLint("Wakelock")
    private void keepScreenON(SharedPreferences pref) {
        boolean keep_on = pref.getBoolean("keep_on", false);
        if (keep_on) {
            PowerManager mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "KeepON");
            mWakeLock.acquire();
            Log.d(LOG_TAG, "Keeping Screen ON");

        }
    }

    /**
     * TextToSpeech starts asynchronously, so onInit can run after setup has returned; until then
     * mTTS is not ready, and on failure onInit turns isSayTime off so speakOut is no longer
     * called.
     */
    private void setSayTime(SharedPreferences pref) {

        isSayTime = pref.getBoolean("say_time", false);
        if (isSayTime) {
            mTTS = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {

                        int result;
                        // Setting Language Independent for TTS
                        Locale locale = Locale.getDefault();
                        // Locale.equals compares language and country, so only an exact en_US,
                        // en_GB or country-less German default selects those voices; for example
                        // de_DE does not equal Locale.GERMAN and falls to the English branch.
                        if (locale.equals(Locale.US)) {
                            Log.d(LOG_TAG, "US locale set");
                            result = mTTS.setLanguage(Locale.US);
                        } else if (locale.equals(Locale.UK)) {
                            Log.d(LOG_TAG, "UK locale set");
                            result = mTTS.setLanguage(Locale.UK);
                        } else if (locale.equals(Locale.GERMAN)) {
                            Log.d(LOG_TAG, "German locale set");
                            result = mTTS.setLanguage(Locale.GERMAN);
                        } else {
                            Log.d(LOG_TAG, "English Related locale set");
                            result = mTTS.setLanguage(Locale.ENGLISH);
                        }

                        // Missing data or an unsupported language is treated like an init failure:
                        // speaking is disabled and the engine shut down.
                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e(LOG_TAG, "This Language is not supported");
                            isSayTime = false;

                            // Stop Text To Speech Engine
                            if (mTTS != null) {
                                mTTS.stop();
                                mTTS.shutdown();
                                mTTS = null;
                            }

                            Toast.makeText(mContext, R.string.tts_error, Toast.LENGTH_LONG)
                                    .show();

                        } else {
                            Log.d(LOG_TAG, "TTS supported");
                        }

                    } else {
                        Log.e(LOG_TAG, "TTS Initilization Failed!");
                        isSayTime = false;

                        // Stop Text To Speech Engine
                        if (mTTS != null) {
                            mTTS.stop();
                            mTTS.shutdown();
                            mTTS = null;
                        }
                        Toast.makeText(mContext, R.string.tts_error, Toast.LENGTH_LONG).show();

                    }
                }
            });
        }
    }

    // Vibration Effect
    private void setupVibration(SharedPreferences pref) {
        // The vibrator is obtained only when one of the two flags is on; every vibrate call is
        // guarded by the matching flag, so mVibrator is never used while both are off.
        isVibrateON = pref.getBoolean("vibrate_on", false);
        isVibrateOFF = pref.getBoolean("vibrate_off", false);

        if (isVibrateON || isVibrateOFF) {
            Log.d(LOG_TAG, "Setting Vibration");
            mVibrator = (Vibrator) mContext.getSystemService(VIBRATOR_SERVICE);

            // Stored as an int number of milliseconds and widened to long for Vibrator.vibrate.
            int vibrate_time = pref.getInt("vibrator_time", 300);
            mVibrateTime = vibrate_time;
            Log.d(LOG_TAG, "Completed Vibration Stuff");
        }
    }

    // Notification
    protected void showNotification(SharedPreferences pref) {

        boolean notify = pref.getBoolean("sensor_notify", true);
        if (notify) {
            // All three activity PendingIntents use request code 0 but target different
            // components, so they remain distinct.
            PendingIntent settings = PendingIntent.getActivity(mContext, 0, new Intent(mContext,
                    SettingsActivity.class), 0);
            PendingIntent main = PendingIntent.getActivity(mContext, 0, new Intent(mContext,
                    Main.class), 0);
            PendingIntent screen_off = PendingIntent.getActivity(mContext, 0, new Intent(mContext,
                    DummyLocker.class), 0);

            // Handled by startAutomaton, which shows a toast and stops the service when it sees
            // this extra.
            Intent resultIntent = new Intent(mContext, SensorMonitorService.class);
            resultIntent.putExtra("notify_stop", true);

            PendingIntent resultPendingIntent = PendingIntent.getService(mContext, 0, resultIntent, 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    mContext).setSmallIcon(R.drawable.notify_launcher).setOngoing(notify)
                    .setContentTitle(mContext.getString(R.string.app_name))
                    .addAction(R.drawable.pref, mContext.getString(R.string.title_activity_settings), settings)
                    .addAction(R.drawable.ic_action_secure, "Lock", screen_off)
                    .addAction(R.drawable.x, mContext.getString(R.string.stop), resultPendingIntent)
                    .setContentText("Tap to open");


            mBuilder.setContentIntent(main);
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.notify(1910, mBuilder.build());
            startForeground(1910, mBuilder.build());
        }
    }

    /**
     * disableKeyguard stays in effect until onDestroy calls reenableKeyguard on the same lock
     * object.
     */
    private void setupLockScreen(SharedPreferences pref) {

        isSkipLock = pref.getBoolean("skip_lock", false);
        isHome = pref.getBoolean("show_home", false);
        isAutoUnlock = pref.getBoolean("auto_unlock", false);

        if (isSkipLock) {
            KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(
                    KEYGUARD_SERVICE);
            mKeyguardLock = keyguardManager.newKeyguardLock(mContext.getString(R.string.app_name));
            mKeyguardLock.disableKeyguard();
            Log.d(LOG_TAG, "Removed Lock Screen");
        }
    }

    /**
     * On by default; the receiver is registered with mContext and unregistered in onDestroy.
     */
    private void setupCallListen(SharedPreferences pref) {

        boolean call = pref.getBoolean("call_sensor", true);
        if (call) {

            IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
            CallInfo = new CallReceiver();
            mContext.registerReceiver(CallInfo, filter);
            Log.d(LOG_TAG, "Activated Call State Receiver");

        }
    }

    /**
     * Maps sensor_sensitivity to a SensorManager rate; unknown values and the default m_sensi give
     * SENSOR_DELAY_NORMAL. The rate applies to every listener sensorSwitch registers.
     */
    private int setSensorSensitivity(SharedPreferences pref) {
        int sensitivity;

        // set sensor
        String sensi = pref.getString("sensor_sensitivity", "m_sensi");

        if (sensi.contentEquals("vh_sensi")) {
            sensitivity = SensorManager.SENSOR_DELAY_FASTEST;
        } else if (sensi.contentEquals("h_sensi")) {
            sensitivity = SensorManager.SENSOR_DELAY_GAME;
        } else if (sensi.contentEquals("l_sensi")) {
            sensitivity = SensorManager.SENSOR_DELAY_UI;
        } else {
            sensitivity = SensorManager.SENSOR_DELAY_NORMAL;
        }

        Log.d(LOG_TAG, "Sensor Sensitivity Set");
        return sensitivity;
    }

    /**
     * Registers the screen receiver in every branch and loads only the delays the chosen effect
     * needs. Example: effect 88 without a split configuration loads lock_delay but not
     * unlock_timeout, so mUnlockTimeout keeps 1400 ms.
     */
    private void sensorEffect(SharedPreferences pref) {
        String sensor_effect = pref.getString("sensor_effect", "90");
        String sensor_effect2 = pref.getString("sensor_effect_split", "no_effect2");
        String sensor_config = pref.getString("sensor_config", "flip_proximity");

        //Setting Up Lock & Unlock..........................
        if (sensor_effect.contentEquals("88")) {
            //setting up lock function
            Log.d(LOG_TAG, "Setting up Lock Only");
            setupScreenReceiver();
            setupLockLagTime(pref);

            // The split options apply only when sensor_config contains split; otherwise
            // sensor_effect_split is ignored here.
            if (sensor_effect2.contentEquals("unlock_on") && (sensor_config.contains("split"))) {
                //setting up unlock function
                Log.d(LOG_TAG, "Setting Split Unlock Only");
                setupUnlockTime(pref);
            } else if (sensor_effect2.contentEquals("lock_unlock_on") && (sensor_config.contains("split"))) {
                Log.d(LOG_TAG, "Setting Split Lock & Unlock");
                setupUnlockTime(pref);
                setupLockLagTime(pref);
            }

            // Setting up Unlock Only
        } else if (sensor_effect.contentEquals("89")) {
            // Setting up Receiver for Unlock
            Log.d(LOG_TAG, "Setting Unlock Only");
            setupScreenReceiver();
            setupUnlockTime(pref);

            if (sensor_effect2.contentEquals("lock_on") && (sensor_config.contains("split"))) {
                //setting up lock function
                Log.d(LOG_TAG, "Setting up Split Lock Only");
                setupLockLagTime(pref);
            } else if (sensor_effect2.contentEquals("lock_unlock_on") && (sensor_config.contains("split"))) {
                //setting up Lock & Unlock
                Log.d(LOG_TAG, "Setting Split Lock & Unlock");
                setupLockLagTime(pref);
            }

            // Normal Lock and Unlock
        } else {
            Log.d(LOG_TAG, "Setting Lock & Unlock");
            setupScreenReceiver();
            setupUnlockTime(pref);
            setupLockLagTime(pref);
        }

        Log.d(LOG_TAG, "Sensor Effect selection complete");
    }

    /**
     * SCREEN_ON and SCREEN_OFF are delivered only to receivers registered at runtime, so this
     * receiver cannot be declared statically.
     */
    private void setupScreenReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // disable_automaton selects ScreenEvent, which is given this service, instead of
        // ScreenReceiver; both are registered for the same three actions.
        boolean disable_automaton = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("disable_automaton", false);
        if (disable_automaton) {
            ScreenInfo = new ScreenEvent(this);
        } else {
            ScreenInfo = new ScreenReceiver();
        }

        mContext.registerReceiver(ScreenInfo, filter);
    }

    private void setupLockLagTime(SharedPreferences pref) {
        // The preference holds whole seconds; example: 4 gives 4000 ms.
        int time = pref.getInt("lock_delay", 2);
        this.mLockDelay = time * 1000;

        Log.d(LOG_TAG, "Lock Lag Time has been set to " + this.mLockDelay + " ms");

    }

    private void setupUnlockTime(SharedPreferences pref) {

        // Whole seconds again; example: the default 3 gives 3000 ms of wake lock.
        int time = pref.getInt("unlock_timeout", 3);
        this.mUnlockTimeout = time * 1000;

        Log.d(LOG_TAG, "Unlock Timeout has been set to " + this.mUnlockTimeout + " ms");

    }

    private void setupBatteryMode(SharedPreferences pref) {

        // Any value other than battery_off registers the battery receiver; ACTION_BATTERY_CHANGED
        // is a sticky broadcast, so the latest value arrives right after registration.
        String auto_battery = pref.getString("auto_battery", "battery_off");

        if (!auto_battery.contentEquals("battery_off")) {
            Log.d(LOG_TAG, "Setting up Battery Level Receiver");
            IntentFilter battery = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            BatterLevelInfo = new BatteryLevelReceiver();
            mContext.registerReceiver(BatterLevelInfo, battery);
        }

    }

    // register Listener for sensor received from Preference Activity's Panel
    protected void sensorSwitch(SharedPreferences pref) {
        Log.d(LOG_TAG, "Setting sensors");
        int sensitivity = setSensorSensitivity(pref);
        // Get An instance of the SensorManager
        final SensorManager mSensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);

        // Sensor configuration chosen in the settings
        String sensor_config = pref.getString("sensor_config", "flip_proximity");
        // Recorded before registering so unregisterSensors always matches what this call attached.
        mSensorConfig = sensor_config;

        if (sensor_config.contentEquals("flip_proximity")) {

            final Sensor Proximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (Proximity != null) {
                Log.d(LOG_TAG, "Flip Cover Mode: Proximity");
                mSensorManager.registerListener(ProximitySensorListener, Proximity, sensitivity);

            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }

        } else if (sensor_config.contentEquals("flip_light")) {
            final Sensor Light = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (Light != null) {
                Log.d(LOG_TAG, "Flip Cover Mode: Light Tablet");
                mSensorManager.registerListener(LightSensorListener, Light, sensitivity);

            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }

        } else if (sensor_config.contentEquals("flip_proximity_light")) {
            Log.d(LOG_TAG, "Flip Cover Mode: Proximity & Light");
            final Sensor Proximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (Proximity != null) {
                mSensorManager.registerListener(FuseProximitySensorListener, Proximity, sensitivity);

            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }
            final Sensor Light = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (Light != null) {
                mSensorManager.registerListener(FuseLightSensorListener, Light, sensitivity);

            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }

        } else if (sensor_config.contentEquals("flip_shake_proximity")) {
            Log.d(LOG_TAG, "Flip Cover Mode: Shake & Proximity");
            final Sensor Proximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (Proximity != null) {
                mSensorManager.registerListener(ProximityShakeSensorListener, Proximity, sensitivity);

            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }
            // The effect is captured once here, so unlike the proximity listeners the shake
            // callback ignores later changes to sensor_effect until sensorSwitch runs again.
            mShaker = new ShakeListener(mContext);
            final String sensor_effect = pref.getString("sensor_effect", "90");
            mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
                @Override
                public void onShake() {
                    shakeProximity(sensor_effect);
                }
            });

        } else if (sensor_config.contentEquals("flip_magnet")) {
            Log.d(LOG_TAG, "Flip Cover Mode: Magnetometer");
            final Sensor Magnet = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (Magnet != null) {
                mSensorManager.registerListener(MagneticFieldSensor, Magnet, sensitivity);

            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }

        } else if (sensor_config.contentEquals("flip_magnet_proximity")) {

            Log.d(LOG_TAG, "Flip Cover Mode: Magnetometer & Proximity");
            final Sensor Magnet = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (Magnet != null) {

                mSensorManager.registerListener(MagneticProximitySensor, Magnet, sensitivity);
            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }
            final Sensor Proximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (Proximity != null) {
                mSensorManager.registerListener(ProximityShakeSensorListener, Proximity, sensitivity);
            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }

        } else if (sensor_config.contentEquals("flip_magnet_light")) {
            Log.d(LOG_TAG, "Flip Cover Mode: Magnetometer & Light");

            final Sensor Magnet = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (Magnet != null) {
                mSensorManager.registerListener(MagneticFieldListener, Magnet, sensitivity);
                // Light is registered only when a magnetometer exists, because only the magnet
                // listener uses LuxValue here.
                final Sensor Light = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                if (Light != null) {
                    mSensorManager.registerListener(LightMagnetListener, Light, sensitivity);
                } else {
                    Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                    stopSelf();
                }

            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }

        } else if (sensor_config.contentEquals("pocket_proximity")) {
            final Sensor Proximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (Proximity != null) {
                Log.d(LOG_TAG, "Pocket Mode: Proximity Sensor");
                // One proximity sensor can feed both swipe listeners; unregisterSensors reads
                // sensor_effect again to decide which to remove, so the effect should not change
                // while the service runs.
                String sensor_effect = pref.getString("sensor_effect", "90");
                if (sensor_effect.contentEquals("88")) {
                    mSensorManager.registerListener(SwipeLockListener, Proximity, sensitivity);
                } else if (sensor_effect.contentEquals("89")) {
                    mSensorManager.registerListener(SwipeProximityListener, Proximity, sensitivity);
                } else {
                    mSensorManager.registerListener(SwipeLockListener, Proximity, sensitivity);
                    mSensorManager.registerListener(SwipeProximityListener, Proximity, sensitivity);
                }

            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }
        } else if (sensor_config.contentEquals("pocket_shake")) {
            // No Proximity Sensor, Use ShakeListener for Turning Screen on and
            // Off
            Log.d(LOG_TAG, "Pocket Selected:Shake");
            // No proximity check: every shake locks or wakes according to the effect and
            // ScreenState alone.
            mShaker = new ShakeListener(mContext);
            final String sensor_effect = pref.getString("sensor_effect", "90");
            mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
                @Override
                public void onShake() {
                    if (sensor_effect.contentEquals("88")) {
                        if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                            LockHandler.postDelayed(LockDevice, mLockDelay);
                        }
                    } else if (sensor_effect.contentEquals("89")) {
                        if (ScreenState.getScreenState() != ScreenState.LOCK) {
                            UnlockHandler.post(UnlockDevice);
                        }
                    } else {
                        if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                            LockHandler.postDelayed(LockDevice, mLockDelay);
                        } else {
                            if (ScreenState.getScreenState() != ScreenState.LOCK) {
                                UnlockHandler.post(UnlockDevice);
                            }
                        }
                    }

                }
            });

        } else if (sensor_config.contentEquals("pocket_shake_proximity")) {
            Log.d(LOG_TAG, "Pocket Selected: Shake & Proximity");
            final Sensor Proximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (Proximity != null) {
                mSensorManager
                        .registerListener(ProximityShakeSensorListener, Proximity, sensitivity);
            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }

            mShaker = new ShakeListener(mContext);
            final String sensor_effect = pref.getString("sensor_effect", "90");
            mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
                @Override
                public void onShake() {
                    shakeProximity(sensor_effect);
                }
            });

        } else if (sensor_config.contentEquals("pocket_split_proximity_shake")) {
            Log.d(LOG_TAG, "Pocket Split Function : Shake & Proximity");
            final Sensor Proximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (Proximity != null) {
                mSensorManager
                        .registerListener(ProximitySensorListener, Proximity, sensitivity);
            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }

            mShaker = new ShakeListener(mContext);
            // Split mode: the shake follows sensor_effect_split while ProximitySensorListener,
            // registered above, follows sensor_effect, so each input can drive a different action.
            final String sensor_effect2 = pref.getString("sensor_effect_split", "no_effect2");
            mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
                @Override
                public void onShake() {
                    if (sensor_effect2.contentEquals("lock_on")) {
                        if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                            LockHandler.postDelayed(LockDevice, mLockDelay);
                        }

                    } else if (sensor_effect2.contentEquals("unlock_on")) {
                        if (ScreenState.getScreenState() != ScreenState.LOCK) {
                            UnlockHandler.post(UnlockDevice);
                        }
                    } else if (sensor_effect2.contentEquals("lock_unlock_on")) {
                        if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                            LockHandler.postDelayed(LockDevice, mLockDelay);
                        } else {
                            if (ScreenState.getScreenState() != ScreenState.LOCK) {
                                UnlockHandler.post(UnlockDevice);
                            }
                        }
                    }
                }
            });
        } else if (sensor_config.contentEquals("pocket_fuse_split_proximity_shake")) {
            Log.d(LOG_TAG, "Pocket Split Function : Shake + Proximity & Proximity");
            final Sensor Proximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (Proximity != null) {
                mSensorManager.registerListener(SplitProximitySensorListener, Proximity,
                        sensitivity);
            } else {
                Toast.makeText(mContext, R.string.sensor_error, Toast.LENGTH_LONG).show();
                stopSelf();
            }

            mShaker = new ShakeListener(mContext);
            // Here the roles are swapped: the shake follows sensor_effect gated by proximity,
            // while SplitProximitySensorListener follows sensor_effect_split.
            final String sensor_effect = pref.getString("sensor_effect", "90");
            mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
                @Override
                public void onShake() {
                    if (sensor_effect.contentEquals("88")) {
                        if ((ScreenState.getScreenState() != ScreenState.UNLOCK)
                                && (ProximityValue == 0.0)) {
                            LockHandler.postDelayed(LockDevice, mLockDelay);
                        }
                    } else if (sensor_effect.contentEquals("89")) {
                        if (ScreenState.getScreenState() != ScreenState.LOCK
                                && ProximityValue != 0.0) {
                            UnlockHandler.post(UnlockDevice);
                        }
                    } else {
                        if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                            if (ProximityValue == 0.0) {
                                LockHandler.postDelayed(LockDevice, mLockDelay);
                            }
                        } else {
                            if (ProximityValue != 0.0) {
                                if (ScreenState.getScreenState() != ScreenState.LOCK) {
                                    UnlockHandler.post(UnlockDevice);
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * A shake acts only when proximity agrees: with the sensor covered it can schedule a lock,
     * uncovered it can post an unlock. Example in combined mode: a shake with ProximityValue 0 and
     * a state other than UNLOCK schedules LockDevice; with ProximityValue 5 it only unlocks when
     * the state is UNLOCK.
     */
    protected void shakeProximity(String sensor_effect) {
        if (sensor_effect.contentEquals("88")) {
            if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                if (ProximityValue == 0.0) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            }
        } else if (sensor_effect.contentEquals("89")) {
            if (ScreenState.getScreenState() != ScreenState.LOCK && ProximityValue != 0.0) {
                UnlockHandler.post(UnlockDevice);
            }
        } else {
            if (ScreenState.getScreenState() != ScreenState.UNLOCK) {
                if (ProximityValue == 0.0) {
                    LockHandler.postDelayed(LockDevice, mLockDelay);
                }
            } else {
                if (ProximityValue != 0.0) {
                    if (ScreenState.getScreenState() != ScreenState.LOCK) {
                        UnlockHandler.post(UnlockDevice);
                    }
                }
            }
        }
    }

    // Modes
    protected Handler LockHandler = new Handler();
    protected Handler UnlockHandler = new Handler();
    /**
     * Applies the ignore rules before locking: ignore_app requires matchApp to allow the
     * foreground app, and ignore_land requires portrait orientation. With both off, LockMethod
     * runs unconditionally.
     */
    Runnable LockDevice = new Runnable() {
        public void run() {

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            boolean ignore_app = pref.getBoolean("ignore_toggle", false);
            boolean ignore_land = pref.getBoolean("ignore_land", false);

            if (ignore_app && ignore_land) {
                // Ignore Apps and Landscape mode are turned on
                if (getOrientation()) {
                    // User is in portrait mode
                    boolean invert_disable = pref.getBoolean("invert_disable_app", false);
                    if (matchApp(invert_disable)) {
                        // App Matches the Listed ones
                        LockMethod();
                    }
                }
            } else if (ignore_app && !ignore_land) {
                // Only Ignore Apps is turned on
                boolean invert_disable = pref.getBoolean("invert_disable_app", false);
                if (matchApp(invert_disable)) {
                    // App Matches the Listed ones
                    LockMethod();
                }
            } else if (!ignore_app && ignore_land) {
                // Only Ignore Landscape mode is turned on
                if (getOrientation()) {
                    // User is in portrait mode
                    LockMethod();
                }
            } else {
                // No rules present
                LockMethod();
            }

            // Drops any copies queued by further triggers while this one waited, even when a rule
            // blocked the lock.
            LockHandler.removeCallbacks(LockDevice);
        }
    };

    /**
     * Posted without delay; it wakes only when ScreenState reports UNLOCK at the moment it runs.
     */
    Runnable UnlockDevice = new Runnable() {
        public void run() {

            if (ScreenState.getScreenState() == ScreenState.UNLOCK) {
                Log.d(LOG_TAG, "Waked up!");
                UnlockMethod();
                UnlockHandler.removeCallbacks(UnlockDevice);
            }
        }
    };

    /**
     * Post-wake actions run in this order: auto-unlock activity, spoken time, home screen, then
     * vibration. isSayTime can have been cleared by a failed TTS init, which keeps speakOut from
     * running without an engine.
     */
    protected void UnlockFunction(SharedPreferences pref) {
        if (isAutoUnlock) {
            Log.d(LOG_TAG, "Auto Unlocker unlocking");
            // Starting Auto Unlock
            Intent AutoUnlocker = new Intent(mContext, AutoUnlock.class);
            AutoUnlocker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(AutoUnlocker);
        }

        if (isSayTime) {
            // Say The time
            speakOut();
        }

        if (isHome) {
            // Start Home Screen
            Log.d(LOG_TAG, "Show HS");
            Intent Home_Screen = new Intent(Intent.ACTION_MAIN);
            Home_Screen.addCategory(Intent.CATEGORY_HOME);
            Home_Screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(Home_Screen);
        }

        String sensor_config = pref.getString("sensor_config", "flip_proximity");
        // Only a configuration naming both light and magnet, which is flip_magnet_light, skips the
        // wake vibration.
        if (!(sensor_config.contains("light") && sensor_config.contains("magnet"))) {
            if (isVibrateON) {
                Log.d(LOG_TAG, "Screen ON Vibration");
                mVibrator.vibrate(mVibrateTime);
            }
        }

    }

    /**
     * Keys of the private packages preference file are package names. With invert_disable, only
     * listed apps allow a lock; without it, only unlisted apps do. Example: if the foreground
     * package is listed, the result is true with invert_disable and false without.
     */
    private boolean matchApp(boolean invert_disable) {
        boolean result = false;
        String service = getRunningApp();

        SharedPreferences pref = mContext.getSharedPreferences("packages", Context.MODE_PRIVATE);

        if (invert_disable) {
            //Only Use Listed packages
            result = pref.contains(service);

        } else {
            // Except Listed pakages
            if(!pref.contains(service)){
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns false only for landscape; portrait and any other orientation value count as portrait
     * and allow the lock.
     */
    protected boolean getOrientation(){
        boolean result;
        int Orientation = mContext.getResources().getConfiguration().orientation;

        if (Configuration.ORIENTATION_LANDSCAPE == Orientation) {
            Log.d(LOG_TAG, "Device Orientation is Landscape");
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Sends the key event through a root shell and blocks the calling thread until the command
     * finishes or fails. A denied root request only shows a toast, so nothing else wakes the
     * screen on that path.
     */
    private void callRootKeyevent() {
        CommandCapture capture = new CommandCapture(0, "input keyevent 26");
        try {
            Log.d(LOG_TAG, "Unlocking Device");
            RootTools.getShell(true).add(capture).waitForFinish();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (RootDeniedException e) {
            Log.d(LOG_TAG, "Root access denied");
            e.printStackTrace();
            Toast.makeText(mContext, R.string.no_root, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after every lock attempt in every configuration. With pocket_delay above 0 seconds it
     * detaches all sensors and re-attaches them through sensorSwitch after the delay. Example: 5
     * gives 5000 ms without sensor events.
     */
    protected void pocketSleep() {
        // Pause the sensors for the pocket delay
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        int delay = getDelay(pref);

        if (delay > 0) {
            unregisterSensors(pref);

            // Re-register the sensors after the delay, unless the service stops first
            LockHandler.postDelayed(new Runnable() {
                public void run() {
                    sensorSwitch(pref);
                }
            }, delay);
        }
    }

    /**
     * Preference in seconds; the default 0 gives 0 ms, which disables the pause.
     */
    private int getDelay(SharedPreferences pref) {
        int pocket_delay = pref.getInt("pocket_delay", 0);
        return pocket_delay * 1000;

    }

    /**
     * Clears queued LockDevice copies first, then locks either always or only when ScreenState is
     * LOCK, as only_lockscreen decides. pocketSleep runs even when nothing was locked.
     */
    protected void LockMethod() {
        LockHandler.removeCallbacks(LockDevice);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean only_lockscreen = pref.getBoolean("only_lockscreen", false);
        if (only_lockscreen) {
            // Triggers the lock only in lock screen
            if (ScreenState.getScreenState() == ScreenState.LOCK) {
                lockandVibrate();
            }
        } else {
            lockandVibrate();
        }
        pocketSleep();
    }

    /**
     * The contains checks run in order, so any configuration naming proximity, such as
     * flip_magnet_proximity or flip_proximity_light, must still read covered now; magnet or light
     * configurations lock at once without vibration; pocket_shake locks and may vibrate. lockNow
     * runs only while the admin is active.
     */
    private void lockandVibrate() {
        // check the sensor configuration and perform most likely task
        String sensor_config = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("sensor_config", "flip_proximity");
        if (sensor_config.contains("proximity")) {
            // If Proximity present wait for condition
            if (ProximityValue == 0.0) {
                Log.d(LOG_TAG, "Lock Confirmed");
                if (isActive) {
                    mDPM.lockNow();
                }
                if (isVibrateOFF) {
                    Log.d(LOG_TAG, "Screen Off Vibration");
                    mVibrator.vibrate(mVibrateTime);
                }
            }
        } else if (sensor_config.contains("magnet") || sensor_config.contains("light")) {
            // If Magnets present sleep right away
            if (isActive) {
                mDPM.lockNow();
            }
        } else if (sensor_config.contains("shake")) {
            if (isActive) {
                mDPM.lockNow();
            }
            if (isVibrateOFF) {
                Log.d(LOG_TAG, "Screen Off Vibration");
                mVibrator.vibrate(mVibrateTime);
            }

        }
    }

    /**
     * alter_unlock picks the wake method: a root key event, the Waker activity, or by default a
     * timed wake lock. UnlockFunction then runs after each of the three.
     */
    protected void UnlockMethod() {
        SharedPreferences def_pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String alter_unlock = def_pref.getString("alter_unlock", "unlock_wake_cpu");
        if (alter_unlock.contentEquals("unlock_system_style")) {
            // Use Root Access to unlock
            callRootKeyevent();
        } else if (alter_unlock.contentEquals("unlock_activity")) {
            Log.d(LOG_TAG, "Activity Unlocker unlocking");
            //Start Alternate Unlocker
            Intent AlternateUnlocker = new Intent(mContext, Waker.class);
            AlternateUnlocker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses the service's own startActivity, which also needs FLAG_ACTIVITY_NEW_TASK
            // outside an activity.
            startActivity(AlternateUnlocker);
        } else {
            Log.d(LOG_TAG, "Wakelock unlocking");
            // Start the WakeLock
            mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A fresh wake lock on each wake; acquire with a timeout releases it automatically
            // after mUnlockTimeout milliseconds, so nothing has to release it later.
            mPowerManager.newWakeLock(mWakeLockType, "Aky").acquire(mUnlockTimeout);
        }
        UnlockFunction(def_pref);
    }

    /**
     * Reads the package of the top activity of the first task returned; matchApp compares that
     * name with the packages file.
     */
    protected String getRunningApp() {
        String service = ((ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity
                .getPackageName();

        return service;
    }

    /**
     * Tears down what setup attached: screen receiver, notification, call receiver, keep-on wake
     * lock, battery receiver, speech engine, keyguard lock, pending handler work and sensors. Each
     * step is guarded by the field it depends on, except the notification, which follows the
     * current sensor_notify value.
     */
    @Override
    public void onDestroy() {

        Log.d(LOG_TAG, "Destroying Sensor Service");

        if (ScreenInfo != null) {
            mContext.unregisterReceiver(ScreenInfo);
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        removeNotification(pref);

        // Release what the start set up, whatever the settings say now
        if (CallInfo != null) {
            mContext.unregisterReceiver(CallInfo);
        }

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (BatterLevelInfo != null) {
            mContext.unregisterReceiver(BatterLevelInfo);
        }

        // Stop Text To Speech Engine
        if (mTTS != null) {
            mTTS.stop();
            mTTS.shutdown();
            mTTS = null;
        }

        // isSkipLock comes from setup and mKeyguardLock was created in that same branch, so the
        // lock object exists here.
        if (isSkipLock) {
            mKeyguardLock.reenableKeyguard();
            Log.d(LOG_TAG, "Reenabled Lock Screen");
        }

        // Clears pending LockDevice runs and the pocketSleep re-register runnable, so sensors are
        // not re-attached after the service is gone.
        LockHandler.removeCallbacksAndMessages(null);
        unregisterSensors(pref);

        Log.i(LOG_TAG, "Sensor Monitor Stopped");
    }

    /**
     * Cancels the notification by its id and leaves the foreground state; stopForeground(true)
     * also removes the notification tied to it.
     */
    protected void removeNotification(SharedPreferences pref) {
        boolean notify = pref.getBoolean("sensor_notify", true);
        if (notify) {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(1910);
            stopForeground(notify);
            Log.d(LOG_TAG, "Notification Removed");
        }
    }

    /**
     * Removes the listeners registered for mSensorConfig. The pocket_proximity branch reads
     * sensor_effect from preferences, so it removes the listener pair that matches the current
     * effect. Shake configurations pause mShaker rather than unregistering it.
     */
    protected void unregisterSensors(SharedPreferences pref) {
        // Reset the Sensors
        // The configuration the sensors were registered with, whatever the setting says now
        String sensor_config = mSensorConfig;

        final SensorManager mSensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);

        if (sensor_config.contentEquals("flip_proximity")) {
            mSensorManager.unregisterListener(ProximitySensorListener);
            Log.d(LOG_TAG, "Unregistered Proximity Sensor");
        } else if (sensor_config.contentEquals("flip_magnet")) {
            mSensorManager.unregisterListener(MagneticFieldSensor);
            Log.d(LOG_TAG, "Unregistered Magnetic Sensor");
        } else if (sensor_config.contentEquals("flip_light")) {
            mSensorManager.unregisterListener(LightSensorListener);
            Log.d(LOG_TAG, "Unregistered Light Sensor");
        } else if (sensor_config.contentEquals("flip_proximity_light")) {
            mSensorManager.unregisterListener(FuseProximitySensorListener);
            mSensorManager.unregisterListener(FuseLightSensorListener);
            Log.d(LOG_TAG, "Unregistered Fuse:Proximity & Light Sensor");
        } else if (sensor_config.contentEquals("flip_shake_proximity")) {
            mSensorManager.unregisterListener(ProximityShakeSensorListener);
            mShaker.pause();
            Log.d(LOG_TAG, "Unregistered Fuse:Proximity & Shake Sensor");

        } else if (sensor_config.contentEquals("flip_magnet_proximity")) {
            mSensorManager.unregisterListener(MagneticProximitySensor);
            mSensorManager.unregisterListener(ProximityShakeSensorListener);
            Log.d(LOG_TAG, "Unregistered Magnetic & Proximity Sensor");

        } else if (sensor_config.contentEquals("flip_magnet_light")) {
            mSensorManager.unregisterListener(MagneticFieldListener);
            mSensorManager.unregisterListener(LightMagnetListener);
            Log.d(LOG_TAG, "Unregistered Magnetic & Proximity Sensor");

        } else if (sensor_config.contentEquals("pocket_proximity")) {
            String sensor_effect = pref.getString("sensor_effect", "90");
            if (sensor_effect.contentEquals("88")) {
                mSensorManager.unregisterListener(SwipeLockListener);
            } else if (sensor_effect.contentEquals("89")) {
                mSensorManager.unregisterListener(SwipeProximityListener);
            } else {
                mSensorManager.unregisterListener(SwipeLockListener);
                mSensorManager.unregisterListener(SwipeProximityListener);
            }
            Log.d(LOG_TAG, "Unregistered Pocket Proximity Sensor");
        } else if (sensor_config.contentEquals("pocket_shake")) {
            mShaker.pause();
            Log.d(LOG_TAG, "Unregistered Shake Sensor");
        } else if (sensor_config.contentEquals("pocket_shake_proximity")) {
            mSensorManager.unregisterListener(ProximityShakeSensorListener);
            mShaker.pause();
            Log.d(LOG_TAG, "Unregistered Fuse: Proximity & Shake Sensor");
        } else if (sensor_config.contentEquals("pocket_split_proximity_shake")) {
            mSensorManager.unregisterListener(ProximitySensorListener);
            mShaker.pause();
            Log.d(LOG_TAG, "Unregistered Split: Proximity & Shake Sensor");
        } else if (sensor_config.contentEquals("pocket_fuse_split_proximity_shake")) {
            mSensorManager.unregisterListener(SplitProximitySensorListener);
            mShaker.pause();
            Log.d(LOG_TAG, "Unregistered Split: Proximity & Shake + Proximity Sensor");
        }

    }

    /**
     * Builds and speaks the current time. The greeting maps hours 1 to 11 to Morning, 12 to Noon,
     * 13 to 17 to Afternoon, 18 and later to Evening and 0 to Midnight; with time_division off it
     * says AM or PM instead. Parts are joined without spaces, for example 14:05 formal with
     * hour_format on gives current_time, then 2, oh, 5, Afternoon.
     */
    private void speakOut() {
        // Get the Default Shared Preference
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Declare the Time Values
        String text = null;
        String state = null;

        Calendar cal = Calendar.getInstance();
        int hr = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        String speak_style = pref.getString("speak_style", "speak_formal");
        boolean hour_style = pref.getBoolean("hour_format", true);
        boolean greet = pref.getBoolean("time_division", true);

        if (greet) {
            // Greeting based on the hour of day
            if (hr > 0 && hr < 12) {
                state = "Morning";
            } else if (hr == 12) {
                state = "Noon";
            } else if (hr > 12 && hr < 18) {
                state = "Afternoon";
            } else if (hr >= 18) {
                state = "Evening";
            } else if (hr > 18 && hr < 0) {
                state = "Night";
            } else if (hr == 0) {
                state = "Midnight";
            } else {
                state = "";
            }
        } else {
            int value = cal.get(Calendar.AM_PM);

            // Use the 12 Hour Clock Mode
            if (value == Calendar.AM) {
                state = "AM";
            } else if (value == Calendar.PM) {
                state = "PM";
            }
        }
        if (speak_style.contentEquals("speak_formal")) {

            String inter;
            // Minutes 10 to 59 get a space before them and minutes 0 to 9 get oh, so 7:05 is
            // spoken as 7, oh, 5.
            if (min >= 10 && min != 0) {
                inter = " ";
            } else {
                inter = "oh";
            }
            // Calendar.HOUR is the 12-hour field running 0 to 11, so 12:30 is spoken with hour 0
            // when hour_format is on.
            if (hour_style) {
                hr = cal.get(Calendar.HOUR);
            }
            text = mContext.getString(R.string.current_time)
                    + Integer.toString(hr) + inter + Integer.toString(min) + state;
        } else if (speak_style.contentEquals("speak_comman")) {
            if (hour_style) {
                hr = cal.get(Calendar.HOUR);
            }
            text = mContext.getString(R.string.current_time)
                    + Integer.toString(min) + mContext.getString(R.string.past)
                    + Integer.toString(hr) + state;
        }
        // Say the time using Text to Speech Engine
        if (!mTTS.isSpeaking()) {
            mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

}
