/*
 * Feeds broadcasts to the app's receivers and checks how the sensor service is started, stopped
 * and paused in response. The broadcasts cover boot, the home-screen widget, battery level, phone
 * calls and screen on, off and user-present events. Receivers are either called directly or
 * reached through sendBroadcast and an idle main looper. The tests read the service starts and
 * stops queued on the application shadow, and the sensor listeners registered with SensorManager.
 * They also borrow setServiceRunning from MainTest and the service launcher from
 * SensorMonitorServiceTest.
 */
package aky.akshay.coveralgorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() {
		// setScreenState is static, so the screen state lives outside any test instance. It is
		// reset to ACTIVE before each test so that one test's screen events cannot change the next
		// test's result.
		ScreenState.setScreenState(ScreenState.ACTIVE);
	}

	/**
	 * Each call removes one intent from the queue. A null result therefore means nothing more was
	 * started after the intents already read.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedService();
	}

	private Intent nextStopped() {
		return shadowOf(app).getNextStoppedService();
	}

	@Test
	public void bootStartsTheServiceWhenAsked() {
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With boot_sensor unset, the boot broadcast starts nothing. Once it is true, the same
		// broadcast starts the service and shows the boot toast.
		assertNull(nextStarted());
		prefs.edit().putBoolean("boot_sensor", true).commit();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(SensorMonitorService.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(app.getString(R.string.boot_start), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void widgetTogglesTheServiceAndItsImages() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager widgets = shadowOf(manager);
		// Creating the widget already runs an update. Because the service is not running at that
		// point, that update queues a stop and shows the widget_off image.
		int id = widgets.createWidget(WidgetReceiver.class, R.layout.widget_layout);
		assertEquals(SensorMonitorService.class.getName(), nextStopped().getComponent().getClassName());
		ImageView status = (ImageView) widgets.getViewFor(id).findViewById(R.id.status);
		assertEquals(R.drawable.widget_off, shadowOf(status.getDrawable()).getCreatedFromResId());

		// A second update aimed at the same widget id flips it: the service starts, the image
		// changes to widget_on, and widget_state is saved as true.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(app, WidgetReceiver.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		ShadowLooper.idleMainLooper();
		assertEquals(SensorMonitorService.class.getName(), nextStarted().getComponent().getClassName());
		status = (ImageView) widgets.getViewFor(id).findViewById(R.id.status);
		assertEquals(R.drawable.widget_on, shadowOf(status.getDrawable()).getCreatedFromResId());
		assertTrue(prefs.getBoolean("widget_state", false));
	}

	private static Intent battery(int level) {
		// Only the "level" extra is set. The receiver is not given a scale.
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level);
	}

	@Test
	public void batteryModeStopsAtTheThresholdAndRestartsAbove() {
		BroadcastReceiver receiver = new BatteryLevelReceiver();
		// With battery_20, a running service is stopped when the level reaches 20 but not at 21.
		// Stopping it also sets battery_starter_sensor, which records that this receiver was the
		// one that stopped it.
		prefs.edit().putString("auto_battery", "battery_20").commit();
		MainTest.setServiceRunning(true);
		receiver.onReceive(app, battery(21));
		assertNull(nextStopped());
		receiver.onReceive(app, battery(20));
		assertEquals(SensorMonitorService.class.getName(), nextStopped().getComponent().getClassName());
		assertTrue(prefs.getBoolean("battery_starter_sensor", false));

		MainTest.setServiceRunning(false);
		// While the service is down, a level of 20 leaves it down. At 21 it is restarted and the
		// flag is cleared, so a later level of 90 does not start it a second time.
		receiver.onReceive(app, battery(20));
		assertNull(nextStarted());
		receiver.onReceive(app, battery(21));
		assertEquals(SensorMonitorService.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(prefs.getBoolean("battery_starter_sensor", true));
		receiver.onReceive(app, battery(90));
		assertNull("started only once", nextStarted());

		// Changing the mode to battery_10 moves the threshold, so a level of 15 no longer stops
		// the running service.
		prefs.edit().putString("auto_battery", "battery_10").commit();
		MainTest.setServiceRunning(true);
		receiver.onReceive(app, battery(15));
		assertNull(nextStopped());
	}

	@Test
	public void callsStopTheServiceAndIdleRestartsIt() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The receiver gets two broadcasts, but the single stop asserted below shows that it
		// registers only one call-state listener across them.
		new CallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		new CallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		MainTest.setServiceRunning(true);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(SensorMonitorService.class.getName(), nextStopped().getComponent().getClassName());
		assertNull("one listener for all broadcasts", nextStopped());
		MainTest.setServiceRunning(false);
		// When the call state returns to idle, the service is restarted once. A second idle starts
		// nothing, so the restart only follows a stop that came from a call.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(SensorMonitorService.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(nextStarted());

		MainTest.setServiceRunning(true);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(SensorMonitorService.class.getName(), nextStopped().getComponent().getClassName());
	}

	@Test
	public void callSensorOffListensToNoCalls() {
		// With call_sensor false, the broadcast registers no listener, and a ringing call leaves
		// the running service alone.
		prefs.edit().putBoolean("call_sensor", false).commit();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		new CallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		MainTest.setServiceRunning(true);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertNull(nextStopped());
	}

	/**
	 * Looks through the receivers registered at run time and reports whether any of them is an
	 * instance of the given class.
	 */
	private boolean registered(Class<?> receiver) {
		for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.isInstance(wrapper.broadcastReceiver)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void screenEventsTrackTheScreenState() {
		// A default start registers ScreenReceiver but not ScreenEvent. ScreenEvent only appears
		// once disable_automaton is on and the effect is set to "88".
		SensorMonitorServiceTest.start(new Intent());
		assertTrue(registered(ScreenReceiver.class));
		assertFalse(registered(ScreenEvent.class));

		prefs.edit().putBoolean("disable_automaton", true).putString("sensor_effect", "88").commit();
		SensorMonitorServiceTest.start(new Intent());
		assertTrue(registered(ScreenEvent.class));
		// Each broadcast is followed by an idle so the receiver runs before the state is read.
		// Screen off leads to UNLOCK, screen on leads to LOCK, and, with only_lockscreen, user
		// present leads to ACTIVE.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertEquals(ScreenState.UNLOCK, ScreenState.getScreenState());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertEquals(ScreenState.LOCK, ScreenState.getScreenState());
		prefs.edit().putBoolean("only_lockscreen", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		assertEquals(ScreenState.ACTIVE, ScreenState.getScreenState());
	}

	private int screen(String action) {
		app.sendBroadcast(new Intent(action));
		ShadowLooper.idleMainLooper();
		// Returns how many sensor listeners are registered once the broadcast has been handled. 0
		// means the service has paused its sensors.
		return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().size();
	}

	@Test
	public void screenEventsPauseAndResumeTheRunningServiceSensors() {
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, DeviceAdmin.class));
		// The accelerometer is added here so the pocket_shake case further down has a sensor to
		// register.
		SensorMonitorServiceTest.addSensor(Sensor.TYPE_PROXIMITY);
		SensorMonitorServiceTest.addSensor(Sensor.TYPE_ACCELEROMETER);
		prefs.edit().putBoolean("disable_automaton", true).putString("sensor_effect", "88").commit();
		ServiceController<SensorMonitorService> service = SensorMonitorServiceTest.start(new Intent());
		// Effect 88 drops the listener when the screen goes off and registers it again when the
		// screen comes on. Effect 89 does the opposite.
		assertEquals("lock only: off with the screen", 0, screen(Intent.ACTION_SCREEN_OFF));
		assertEquals(1, screen(Intent.ACTION_SCREEN_ON));
		service.destroy();

		prefs.edit().putString("sensor_effect", "89").commit();
		service = SensorMonitorServiceTest.start(new Intent());
		assertEquals("unlock only: off while the screen is on", 0, screen(Intent.ACTION_SCREEN_ON));
		assertEquals(1, screen(Intent.ACTION_SCREEN_OFF));
		service.destroy();

		// Effect 90 with only_lockscreen pauses the sensors once the user unlocks, and resumes
		// them when the screen goes off.
		prefs.edit().putString("sensor_effect", "90").putBoolean("only_lockscreen", true).commit();
		service = SensorMonitorServiceTest.start(new Intent());
		assertEquals("only on the lock screen", 0, screen(Intent.ACTION_USER_PRESENT));
		assertEquals(1, screen(Intent.ACTION_SCREEN_OFF));
		service.destroy();

		prefs.edit().putString("sensor_effect", "88").commit();
		service = SensorMonitorServiceTest.start(new Intent());
		assertEquals("lock only on the lock screen: off with the screen", 0, screen(Intent.ACTION_SCREEN_OFF));
		service.destroy();

		prefs.edit().putString("sensor_effect", "90").putString("sensor_config", "pocket_shake").commit();
		service = SensorMonitorServiceTest.start(new Intent());
		assertEquals(0, screen(Intent.ACTION_USER_PRESENT));
		assertEquals(1, screen(Intent.ACTION_SCREEN_OFF));
		// A second screen-off still shows one listener, so resuming twice does not register a
		// listener twice.
		assertEquals("resumed once", 1, screen(Intent.ACTION_SCREEN_OFF));
		assertEquals(0, screen(Intent.ACTION_USER_PRESENT));
		service.destroy();

		// sensor_config is still pocket_shake here, so the shake listener follows the same off and
		// on rule as proximity under effect 88.
		prefs.edit().putString("sensor_effect", "88").putBoolean("only_lockscreen", false).commit();
		SensorMonitorServiceTest.start(new Intent());
		assertEquals("shake paused", 0, screen(Intent.ACTION_SCREEN_OFF));
		assertEquals("shake resumed", 1, screen(Intent.ACTION_SCREEN_ON));
	}
}
