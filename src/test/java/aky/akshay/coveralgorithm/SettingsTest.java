/*
 * Robolectric tests that drive SettingsActivity and its preference panels the way a user would.
 * The open helper starts the activity on a single fragment, and click taps a row by its key. Each
 * test then checks the default SharedPreferences and the shadowed service starts and stops,
 * toasts, dialogs and alarms. The app and prefs fields are shared by every test, and controller
 * holds the activity that open last built, so a test can drive its lifecycle. Helpers from
 * MainTest and SensorMonitorServiceTest set the service and sensor state beforehand.
 */
package aky.akshay.coveralgorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aky.akshay.coveralgorithm.DialogFragment.PocketTutorialDialog;
import aky.akshay.coveralgorithm.Fragments.AdvancedPanel;
import aky.akshay.coveralgorithm.Fragments.Calibrate;
import aky.akshay.coveralgorithm.Fragments.ControlPanel;
import aky.akshay.coveralgorithm.Fragments.NightMode;
import aky.akshay.coveralgorithm.Fragments.SensorInfo;
import aky.akshay.coveralgorithm.Utils.Utils;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Set by open; tests use it to read the activity or to pause, stop and destroy it.
	 */
	private ActivityController<SettingsActivity> controller;

	@Before
	public void setUp() {
		// Resets a static flag in Utils before each test so a value left by an earlier test does
		// not carry over.
		Utils.setSensorStatus(false);
	}

	// SettingsActivity opened straight on a fragment, as Main's drawer opens it
	private PreferenceFragment open(Class<?> fragment) {
		// EXTRA_SHOW_FRAGMENT together with EXTRA_NO_HEADERS makes PreferenceActivity show only
		// that fragment, without the header list.
		Intent intent = new Intent(app, SettingsActivity.class)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
				.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
		// setup() takes the activity through create, start and resume, so the fragment is attached
		// before it is looked up.
		controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		// Assumes the shown panel is the first fragment the manager holds; any fragment added
		// before it would break this cast.
		return (PreferenceFragment) controller.get().getFragmentManager().getFragments().get(0);
	}

	// Clicks the preference with this key as the user taps its row
	private static void click(PreferenceFragment fragment, String key) {
		Preference preference = fragment.findPreference(key);
		// Passes the preference's order as its row position, which is right only while rows are
		// listed in order with nothing ahead of them.
		fragment.getPreferenceScreen().onItemClick(null, null, preference.getOrder(), 0);
		// Runs the work the click posted, such as dialogs, toasts and fragment commits, before the
		// test asserts.
		ShadowLooper.idleMainLooper();
	}

	private static String dialogMessage() {
		// Holds only when the latest dialog is an AlertDialog with a message; any other dialog
		// fails the cast.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void headersListThePanels() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		List<PreferenceActivity.Header> headers = new java.util.ArrayList<PreferenceActivity.Header>();
		// Three panels are expected, in this order; the list view count below checks that the
		// headers are really shown when no fragment is named.
		settings.onBuildHeaders(headers);
		assertEquals(3, headers.size());
		assertEquals(ControlPanel.class.getName(), headers.get(0).fragment);
		assertEquals(AdvancedPanel.class.getName(), headers.get(1).fragment);
		assertEquals(SensorInfo.class.getName(), headers.get(2).fragment);
		assertEquals(3, settings.getListView().getCount());
		// Fragment names that are not the app's panels must be refused.
		assertFalse(settings.isValidFragment("com.example.Evil"));
	}

	@Test
	public void panelStopsTheServiceAndLeavingSettingsRestartsIt() {
		// With the service marked as running, opening a panel stops it, and leaving settings
		// starts it again with a toast.
		MainTest.setServiceRunning(true);
		open(ControlPanel.class);
		assertEquals(SensorMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Opening the panel writes its defaults: the string "90" and the int 2.
		assertEquals("90", prefs.getString("sensor_effect", null));
		assertEquals(2, prefs.getInt("lock_delay", -1));
		controller.pause().stop().destroy();
		assertEquals(SensorMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(app.getString(R.string.sensor_restart_toast), ShadowToast.getTextOfLatestToast());

		// With the service not running, AdvancedPanel still writes its default of 300, but leaving
		// starts nothing, so no started service is recorded.
		MainTest.setServiceRunning(false);
		open(AdvancedPanel.class);
		assertEquals(300, prefs.getInt("vibrator_time", -1));
		controller.pause().stop().destroy();
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void controlPanelRowsSetTheServiceSettings() {
		PreferenceFragment panel = open(ControlPanel.class);
		ViewGroup parent = new FrameLayout(controller.get());
		// A null convertView builds a fresh row. Setting the seek bar to 5 goes through the
		// preference's progress listener, which stores 5.
		View row = panel.findPreference("lock_delay").getView(null, parent);
		((SeekBar) row.findViewById(R.id.seek_bar)).setProgress(5);
		assertEquals(5, prefs.getInt("lock_delay", -1));
		// The service reads lock_delay as seconds: 5 becomes 5000 in mLockDelay.
		assertEquals(5000, SensorMonitorServiceTest.start(new Intent()).get().mLockDelay);

		// The disable_orientation row stores its state under the key ignore_land, not under its
		// own key.
		click(panel, "disable_orientation");
		assertTrue(prefs.getBoolean("ignore_land", false));
		assertTrue("the box shows the change", ((CheckBoxPreference) panel.findPreference("disable_orientation")).isChecked());
	}

	@Test
	public void sensorCardsSetSensorConfig() {
		PreferenceFragment panel = open(ControlPanel.class);
		click(panel, "set_sensor_mode");
		ListView cards = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cardsList);
		// Positions 2, 13 and 8 below count rows of this list of 14.
		assertEquals(14, cards.getCount());
		cards.performItemClick(null, 2, 2);
		assertEquals("flip_light", prefs.getString("sensor_config", null));

		click(panel, "set_sensor_mode");
		cards = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cardsList);
		cards.performItemClick(null, 13, 13);
		// Row 13 stores the longest config and also shows the split hint toast.
		assertEquals("pocket_fuse_split_proximity_shake", prefs.getString("sensor_config", null));
		assertEquals(app.getString(R.string.hint_split), ShadowToast.getTextOfLatestToast());

		click(panel, "set_sensor_mode");
		cards = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cardsList);
		// Calls the long-click listener directly. The looper is then idled so the tutorial
		// dialog's commit, tagged "ControlPanel", has run.
		cards.getOnItemLongClickListener().onItemLongClick(cards, null, 8, 8);
		ShadowLooper.idleMainLooper();
		assertTrue(controller.get().getFragmentManager().findFragmentByTag("ControlPanel") instanceof PocketTutorialDialog);
	}

	@Test
	public void sensorInfoShowsTheSensorOrTheError() {
		// Only a proximity sensor exists, so the proximity row shows its details and the light row
		// shows the error text.
		SensorMonitorServiceTest.addSensor(Sensor.TYPE_PROXIMITY);
		PreferenceFragment info = open(SensorInfo.class);
		click(info, "proximity_accuracy");
		assertTrue(dialogMessage().startsWith("Name = "));
		click(info, "light_accuracy");
		assertEquals(app.getString(R.string.sensor_error), dialogMessage());

		// With an accelerometer but no linear acceleration sensor, the message starts with the
		// accelerometer part and ends with the error for the missing sensor.
		SensorMonitorServiceTest.addSensor(Sensor.TYPE_ACCELEROMETER);
		click(info, "accelerometer_accuracy");
		assertTrue("accelerometer kept without linear acceleration", dialogMessage().startsWith("Accelerometer Sensor :"));
		assertTrue(dialogMessage().endsWith(app.getString(R.string.sensor_error)));
	}

	@Test
	public void nightModeSetsAlarmsThatStopAndStartTheService() {
		PreferenceFragment night = open(NightMode.class);
		click(night, "night_begin");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The TimePicker is the first child of the dialog's custom frame.
		TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		picker.setHour(23);
		picker.setMinute(30);
		// The positive button saves the picked time as "23:30".
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("23:30", prefs.getString("night_begin", null));

		// A stop time of "00:00" has already passed today, so its alarm must be set for tomorrow.
		prefs.edit().putString("night_stop", "00:00").commit();
		Preference mode = night.findPreference("night_mode");
		// Calls the change listener directly with true, which schedules the alarms without ticking
		// the box.
		mode.getOnPreferenceChangeListener().onPreferenceChange(mode, true);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<String> times = new java.util.ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(alarm.getTriggerAtMs());
			// Hours and minutes are not zero-padded, so midnight reads "0:0", and a string sort
			// puts it before "23:30".
			times.add(time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE));
			assertEquals("repeats daily", AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			if (time.get(Calendar.HOUR_OF_DAY) == 0) {
				assertTrue("a stop time already passed today is set for tomorrow", time.after(Calendar.getInstance()));
			}
		}
		java.util.Collections.sort(times);
		assertEquals(java.util.Arrays.asList("0:0", "23:30"), times);

		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Firing both alarms gives one stop and one start of the service; the repeating alarms
			// stay scheduled.
			alarms.fireAlarm(alarm);
		}
		ShadowLooper.idleMainLooper();
		assertEquals(SensorMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(SensorMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("still set for the next day", 2, alarms.getScheduledAlarms().size());

		// Turning night mode off cancels both alarms.
		mode.getOnPreferenceChangeListener().onPreferenceChange(mode, false);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void calibrateResetsTheThresholds() {
		// Seeds two thresholds so the test can see that the reset removes them.
		prefs.edit().putInt("light_lock", 50).putInt("magnet_unlock", 40).commit();
		PreferenceFragment calibrate = open(Calibrate.class);
		click(calibrate, "reset_calibrate");
		assertFalse(prefs.contains("light_lock"));
		assertFalse(prefs.contains("magnet_unlock"));
		assertEquals(app.getString(R.string.clear_values), ShadowToast.getTextOfLatestToast());
		// The reset also finishes the activity.
		assertTrue(controller.get().isFinishing());
	}
}
