/*
 * Runs SensorMonitorService in Robolectric with fake sensors and pushes sensor readings through
 * SensorManager listeners. It then checks whether the service locks the screen through the
 * keyguard, wakes it with a wake lock, or starts other screens. Each test first stores its
 * preferences, then starts the service, and for most of them the service reads the changed
 * settings at the next sensor event without a restart. The setup always provides an active device
 * admin, a proximity sensor and the ACTIVE screen state. Other tests add light, magnetic or
 * accelerometer sensors as they need them. start and addSensor are static so ReceiversTest can
 * reuse them.
 */
package aky.akshay.coveralgorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SensorMonitorServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
	private final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
	private Sensor proximity;

	@Before
	public void setUp() {
		ScreenState.setScreenState(ScreenState.ACTIVE);
		// Without an active admin, the service asks for one and stops itself, as
		// startAsksForAdminWhenNotActive shows, so every other test starts with it set.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdmin.class));
		proximity = addSensor(Sensor.TYPE_PROXIMITY);
	}

	static Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(sensor);
		return sensor;
	}

	static ServiceController<SensorMonitorService> start(Intent intent) {
		// Creates the service and delivers one start command with flags 0 and start id 1, which is
		// what the system does for a first start.
		return Robolectric.buildService(SensorMonitorService.class, intent).create().startCommand(0, 1);
	}

	private SensorMonitorService start() {
		return start(new Intent()).get();
	}

	private void send(Sensor sensor, float... values) {
		// The timestamp is fixed at 1 and only the values change from one reading to the next.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor);
	}

	// Sends the event and waits past the lock delay: true when the screen was locked
	private boolean locksOn(Sensor sensor, float... values) {
		// The keyguard is reset to unlocked first, so a lock left by an earlier call does not
		// count. The 3 s idle is past the delay, which coverCloseLocksAfterLockDelayAndOpenWakes
		// shows falls between 1.9 and 2.1 s.
		shadowOf(keyguard).setKeyguardLocked(false);
		send(sensor, values);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return keyguard.isKeyguardLocked();
	}

	// Sends the event with the screen off: true when a wake lock was taken
	private boolean wakesOn(Sensor sensor, float... values) {
		// UNLOCK is the state that screen-off leaves, and it is the state in which a wake is
		// possible. Clearing wake locks first means only a lock taken for this reading is seen,
		// and ACTIVE is restored afterwards for the next step.
		ScreenState.setScreenState(ScreenState.UNLOCK);
		ShadowPowerManager.clearWakeLocks();
		send(sensor, values);
		ShadowLooper.idleMainLooper();
		ScreenState.setScreenState(ScreenState.ACTIVE);
		return ShadowPowerManager.getLatestWakeLock() != null;
	}

	@Test
	public void startShowsNotificationWhoseStopActionStopsTheService() {
		SensorMonitorService service = start();
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1910);
		assertEquals(3, notification.actions.length);
		assertEquals("Settings", notification.actions[0].title);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(DummyLocker.class.getName(),
				shadowOf(notification.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
		assertFalse(shadowOf(service).isStoppedBySelf());

		Intent stop = shadowOf(notification.actions[2].actionIntent).getSavedIntent();
		assertTrue(shadowOf(start(stop).get()).isStoppedBySelf());
	}

	@Test
	public void startAsksForAdminWhenNotActive() {
		dpm.removeActiveAdmin(new ComponentName(app, DeviceAdmin.class));
		SensorMonitorService service = start();
		assertEquals(DummyAdmin.class.getName(), MainTest.startedClass());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void expiredLicenceStopsTheService() {
		// is_license is stored in the "Main" preferences file, not in the default one. When it is
		// set, start stops the service, removes the admin and shows the unlicensed toast.
		app.getSharedPreferences("Main", Context.MODE_PRIVATE).edit().putBoolean("is_license", true).commit();
		SensorMonitorService service = start();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(dpm.isAdminActive(new ComponentName(app, DeviceAdmin.class)));
		assertEquals(app.getString(R.string.unlicensed_dialog_body), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coverCloseLocksAfterLockDelayAndOpenWakes() {
		start();
		send(proximity, 0f);
		// A reading of 0 means covered. Nothing is locked at 1.9 s, and the keyguard is locked by
		// 2.1 s.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertFalse(keyguard.isKeyguardLocked());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(keyguard.isKeyguardLocked());

		// After the screen-off broadcast, an open reading of 5 takes a wake lock that is still
		// held.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		send(proximity, 5f);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void lockRulesForIgnoredAppsLandscapeAndLockScreen() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The top task's package is listed in the "packages" preferences, so ignore_toggle skips
		// the lock for it. Turning on invert_disable_app makes only the listed apps lock.
		task.topActivity = new ComponentName("com.example.game", "com.example.game.Play");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		app.getSharedPreferences("packages", Context.MODE_PRIVATE).edit().putBoolean("com.example.game", true).commit();
		prefs.edit().putBoolean("ignore_toggle", true).commit();
		start();

		assertFalse("listed app is ignored", locksOn(proximity, 0f));
		prefs.edit().putBoolean("invert_disable_app", true).commit();
		assertTrue("inverted: only listed apps lock", locksOn(proximity, 0f));

		prefs.edit().putBoolean("ignore_toggle", false).putBoolean("ignore_land", true).commit();
		// Changing the qualifiers changes the orientation the service sees at the next reading.
		// With ignore_land, landscape skips the lock and portrait locks.
		RuntimeEnvironment.setQualifiers("+land");
		assertFalse("landscape is ignored", locksOn(proximity, 0f));
		RuntimeEnvironment.setQualifiers("+port");
		assertTrue(locksOn(proximity, 0f));

		prefs.edit().putBoolean("only_lockscreen", true).commit();
		// With only_lockscreen, the ACTIVE state does not lock and the LOCK state does.
		assertFalse("only from the lock screen", locksOn(proximity, 0f));
		ScreenState.setScreenState(ScreenState.LOCK);
		assertTrue(locksOn(proximity, 0f));
	}

	@Test
	public void eachSensorConfigRegistersItsListenersAndUnregistersThem() {
		addSensor(Sensor.TYPE_LIGHT);
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		addSensor(Sensor.TYPE_ACCELEROMETER);
		String[] configs = app.getResources().getStringArray(R.array.sensor_config_values);
		// Each entry lines up by index with sensor_config_values and gives the number of listeners
		// that config should register. Entries of 0 are skipped. Every other config must drop all
		// of its listeners when the service is destroyed.
		int[] listeners = { 0, 1, 1, 1, 2, 2, 2, 2, 0, 2, 1, 2, 2, 2 };
		for (int i = 0; i < configs.length; i++) {
			if (listeners[i] == 0) {
				continue;
			}
			prefs.edit().putString("sensor_config", configs[i]).commit();
			ServiceController<SensorMonitorService> controller = start(new Intent());
			assertEquals(configs[i], listeners[i], shadowOf(sensors).getListeners().size());
			controller.destroy();
			assertEquals(configs[i], 0, shadowOf(sensors).getListeners().size());
		}
	}

	@Test
	public void missingSensorStopsTheService() {
		// No light sensor has been added, so flip_light stops the service and shows the sensor
		// error toast.
		prefs.edit().putString("sensor_config", "flip_light").commit();
		SensorMonitorService service = start();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(app.getString(R.string.sensor_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sensorEffectOnProximity() {
		// Effect 88 only locks and effect 89 only wakes. The switch takes effect without
		// restarting the service.
		prefs.edit().putString("sensor_effect", "88").commit();
		start();
		assertTrue(locksOn(proximity, 0f));
		assertFalse(wakesOn(proximity, 5f));

		prefs.edit().putString("sensor_effect", "89").commit();
		assertFalse(locksOn(proximity, 0f));
		assertTrue(wakesOn(proximity, 5f));
	}

	@Test
	public void proximityAndLightWakeOnOpen() {
		addSensor(Sensor.TYPE_LIGHT);
		// With flip_proximity_light, an open proximity reading wakes the screen on its own. Effect
		// 88 takes that wake away.
		prefs.edit().putString("sensor_config", "flip_proximity_light").commit();
		start();
		assertTrue(wakesOn(proximity, 5f));
		prefs.edit().putString("sensor_effect", "88").commit();
		assertFalse(wakesOn(proximity, 5f));
	}

	@Test
	public void sensorEffectOnLightAgainstCalibration() {
		Sensor light = addSensor(Sensor.TYPE_LIGHT);
		// With light_unlock set to 30, a reading of 10 locks and 11 does not. Waking needs at
		// least 30, since 29 does not wake. Effect 88 then stops the wake at 30.
		prefs.edit().putString("sensor_config", "flip_light").putInt("light_unlock", 30).commit();
		start();
		assertTrue(locksOn(light, 10f));
		assertFalse(locksOn(light, 11f));
		assertFalse(wakesOn(light, 29f));
		assertTrue(wakesOn(light, 30f));
		prefs.edit().putString("sensor_effect", "88").commit();
		assertFalse(wakesOn(light, 30f));
	}

	@Test
	public void sensorEffectOnMagnetAgainstCalibration() {
		Sensor magnet = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		prefs.edit().putString("sensor_config", "flip_magnet").commit();
		start();
		// With the default calibration, readings whose vectors have length 90 and 50 are tried for
		// locking: 90 locks and 50 does not. Lengths 25 and 30 are tried for waking: 25 wakes and
		// 30 does not. Under effect 89, even 100 does not lock.
		assertTrue(locksOn(magnet, 60f, 60f, 30f));
		assertFalse(locksOn(magnet, 50f, 0f, 0f));
		assertTrue(wakesOn(magnet, 15f, 20f, 0f));
		assertFalse(wakesOn(magnet, 30f, 0f, 0f));
		prefs.edit().putString("sensor_effect", "89").commit();
		assertFalse(locksOn(magnet, 100f, 0f, 0f));
	}

	@Test
	public void shakeThresholdFollowsShakeDetection() {
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
		prefs.edit().putString("sensor_config", "pocket_shake").commit();
		ServiceController<SensorMonitorService> controller = start(new Intent());
		// With the default detection, a z reading of 12.9 counts as a shake. The first service is
		// destroyed so that only the second one's listener gets the readings after medium_shake is
		// set, where 12.9 is ignored and 20 locks.
		assertTrue(locksOn(accelerometer, 0f, 0f, 12.9f));
		controller.destroy();

		prefs.edit().putString("shake_detection", "medium_shake").commit();
		start();
		assertFalse(locksOn(accelerometer, 0f, 0f, 12.9f));
		assertTrue(locksOn(accelerometer, 0f, 0f, 20f));
	}

	@Test
	public void alterUnlockStartsWakerOrRootShell() {
		prefs.edit().putString("alter_unlock", "unlock_activity").commit();
		start();
		// With unlock_activity, waking starts Waker instead of taking a wake lock.
		assertFalse(wakesOn(proximity, 5f));
		assertEquals(Waker.class.getName(), MainTest.startedClass());

		prefs.edit().putString("alter_unlock", "unlock_system_style").commit();
		// Pointing roottools.su at a missing path makes the root shell fail, which shows the
		// no_root toast. The property is cleared in finally so it cannot leak into other tests.
		System.setProperty("roottools.su", "/nonexistent/su");
		try {
			wakesOn(proximity, 5f);
		} finally {
			System.clearProperty("roottools.su");
		}
		assertEquals(app.getString(R.string.no_root), ShadowToast.getTextOfLatestToast());
	}

	private String spokenOnWake() {
		// The speech engine's shadow is taken before the wake so that the text read afterwards is
		// what this wake said.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		wakesOn(proximity, 5f);
		return tts.getLastSpokenText();
	}

	@Test
	public void speaksTheTimeInTheChosenStyle() {
		// The default locale is made available and onInit is called with SUCCESS by hand, so that
		// the service's speech engine is ready before any wake.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		prefs.edit().putBoolean("say_time", true).commit();
		start();
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		String greeting = hour == 0 ? "Midnight" : hour < 12 ? "Morning" : hour == 12 ? "Noon" : hour < 18 ? "Afternoon" : "Evening";
		int minute = now.get(Calendar.MINUTE);
		// The default style joins a 12-hour hour, either "oh" or a space depending on whether the
		// minute is below 10, the minute, and a greeting for the part of the day. For example,
		// 14:05 becomes "The time is 2oh5Afternoon".
		assertEquals("The time is " + now.get(Calendar.HOUR) + (minute >= 10 ? " " : "oh") + minute + greeting, spokenOnWake());

		prefs.edit().putString("speak_style", "speak_comman").putBoolean("hour_format", false)
				.putBoolean("time_division", false).commit();
		// The speak_comman style with hour_format and time_division off uses the 24-hour hour and
		// an AM or PM suffix. For example, 14:05 becomes "The time is 5 past 14PM".
		assertEquals("The time is " + minute + " past " + hour + (hour < 12 ? "AM" : "PM"), spokenOnWake());
	}

	@Test
	public void startAndWakeOptions() {
		prefs.edit().putBoolean("keep_on", true).putBoolean("skip_lock", true).putBoolean("show_home", true)
				.putBoolean("auto_unlock", true).putBoolean("vibrate_off", true).putInt("vibrator_time", 120)
				.putString("auto_battery", "battery_15").putInt("pocket_delay", 5).commit();
		ServiceController<SensorMonitorService> controller = start(new Intent());
		// keep_on takes a wake lock at start, skip_lock turns off the keyguard lock, and any
		// battery mode registers BatteryLevelReceiver while the service runs.
		PowerManager.WakeLock keepOn = ShadowPowerManager.getLatestWakeLock();
		assertTrue(keepOn.isHeld());
		assertFalse(shadowOf(keyguard.newKeyguardLock("x")).isEnabled());
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(r -> r.broadcastReceiver instanceof BatteryLevelReceiver));

		assertTrue(locksOn(proximity, 0f));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// vibrate_off vibrates for vibrator_time, 120 ms, when the screen locks. pocket_delay
		// removes the listener for 5 s and then registers it again.
		assertEquals(120, shadowOf(vibrator).getMilliseconds());
		assertTrue("paused for the pocket delay", shadowOf(sensors).getListeners().isEmpty());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(1, shadowOf(sensors).getListeners().size());

		wakesOn(proximity, 5f);
		// show_home starts the home screen first, and AutoUnlock comes after it in the
		// started-activity queue.
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(AutoUnlock.class.getName(), MainTest.startedClass());

		controller.destroy();
		// Destroying the service releases the keep-on lock, turns the keyguard lock back on and
		// removes notification 1910.
		assertFalse(keepOn.isHeld());
		assertTrue(shadowOf(keyguard.newKeyguardLock("x")).isEnabled());
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1910));
	}

	@Test
	public void secondStartAndSettingsResetWhileRunningLeaveNothingAfterStop() {
		// Receivers declared in the manifest are counted first, so the check after stop compares
		// only the ones the service registered.
		int manifestReceivers = shadowOf(app).getRegisteredReceivers().size();
		addSensor(Sensor.TYPE_ACCELEROMETER);
		prefs.edit().putBoolean("keep_on", true).putBoolean("call_sensor", false)
				.putString("auto_battery", "battery_15").putString("sensor_config", "pocket_shake").commit();
		ServiceController<SensorMonitorService> controller = start(new Intent());
		PowerManager.WakeLock keepOn = ShadowPowerManager.getLatestWakeLock();
		// A second start command with start id 2 arrives while the service runs. Clearing the
		// preferences afterwards means destroy has to undo the receivers, listeners and wake lock
		// set up at start, even though the current settings no longer mention them.
		controller.startCommand(0, 2);
		// Reset settings while it runs: call_sensor back on, battery mode off
		prefs.edit().clear().commit();
		controller.destroy();
		assertFalse(keepOn.isHeld());
		assertEquals(manifestReceivers, shadowOf(app).getRegisteredReceivers().size());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
