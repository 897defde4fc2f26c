/*
 * Drives Main in Robolectric and checks where each control leads. A helper seeds the stored run
 * count before every launch, because that count decides which first-run screen or dialog appears.
 * The tests cover the toggles, the exit, menu and back keys, every drawer row, and the dialogs
 * shown on the first, hint and rate runs. Shadows of ActivityManager and DevicePolicyManager stand
 * in for a running service and an active admin. setServiceRunning and startedClass are static so
 * other test classes can reuse them.
 */
package aky.akshay.coveralgorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aky.akshay.coveralgorithm.DialogFragment.CustomROMDialog;
import aky.akshay.coveralgorithm.DialogFragment.HintDialog;
import aky.akshay.coveralgorithm.DialogFragment.RateDialog;
import aky.akshay.coveralgorithm.Fragments.Calibrate;
import aky.akshay.coveralgorithm.Fragments.NightMode;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	// Main after the given number of earlier runs
	private ActivityController<Main> run(int earlierRuns) {
		// The count is committed before the activity is built, because Main reads it while it is
		// being created. A count of 0 sends the user to the Tutorial, so most tests pass 1 to get
		// a plain start.
		app.getSharedPreferences("Main", Context.MODE_PRIVATE).edit().putInt("runtime", earlierRuns).commit();
		return Robolectric.buildActivity(Main.class).setup();
	}

	// The class of the activity started last
	static String startedClass() {
		// Calling getNextStartedActivity removes that intent from the shadow's queue, so each call
		// returns the next activity started after the one before it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Makes the ActivityManager shadow report SensorMonitorService as running, or report an empty
	 * service list. This is what the code under test sees when it checks whether the service is
	 * up.
	 */
	static void setServiceRunning(boolean running) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(RuntimeEnvironment.getApplication(), SensorMonitorService.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(running ? Arrays.asList(info) : Arrays.<ActivityManager.RunningServiceInfo> asList());
	}

	@Test
	public void switchAndTogglesDriveServiceAdminAndSettings() {
		// run(1) skips the first-run Tutorial so that no other activity gets into the queue ahead
		// of the ones this test checks.
		ActivityController<Main> controller = run(1);
		Main main = controller.get();
		assertFalse(main.Automaton_Sensor.isChecked());
		// The first click starts the service and the second stops it. Both intents are read from
		// the activity's own shadow.
		main.Automaton_Sensor.performClick();
		assertEquals(SensorMonitorService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		main.Automaton_Sensor.performClick();
		assertEquals(SensorMonitorService.class.getName(),
				shadowOf(main).getNextStoppedService().getComponent().getClassName());

		main.Administrator.performClick();
		assertEquals(DummyAdmin.class.getName(), startedClass());
		main.LandscapeDisable.performClick();
		main.Ignore_App.performClick();
		assertTrue(prefs.getBoolean("ignore_land", false));
		assertTrue(prefs.getBoolean("ignore_toggle", false));

		// The test clears ignore_land, turns on the admin and marks the service as running, then
		// pauses and resumes the activity. The toggles must then be rebuilt from that outside
		// state: three are checked, and the landscape toggle is not, because its preference was
		// cleared.
		prefs.edit().putBoolean("ignore_land", false).commit();
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, DeviceAdmin.class));
		setServiceRunning(true);
		controller.pause().resume();
		assertTrue(main.Automaton_Sensor.isChecked());
		assertTrue(main.Administrator.isChecked());
		assertFalse(main.LandscapeDisable.isChecked());
		assertTrue(main.Ignore_App.isChecked());
	}

	@Test
	public void exitBackAndMenuKeys() {
		Main main = run(1).get();
		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(main.isFinishing());

		main = run(1).get();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View list = main.findViewById(R.id.left_drawer);
		// A menu key press with no event opens the drawer. The loop advances 40 frames of 16 ms,
		// about 640 ms, and calls computeScroll on each so that the drawer's slide animation
		// reaches its end before isDrawerOpen is checked.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(list));
		// Back is pressed while the drawer is still open, and this test expects it to finish the
		// activity rather than only close the drawer.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

	// Clicks Yes in the dialog fragment Main shows
	private static void confirmShownDialog(Main main) {
		// The first idle runs the pending fragment transaction so the dialog exists. The second
		// runs whatever the Yes handler posted back to the main looper.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("Main")).getDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void drawerRowsLeadToTheirScreens() {
		Main main = run(1).get();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// There are 13 rows in all. Rows 1, 6 and 10 are section headers and cannot be clicked.
		// The remaining indexes are checked one by one against the screen or intent each row
		// should start.
		assertEquals(13, drawer.getCount());
		for (int header : new int[] { 1, 6, 10 }) {
			assertFalse(drawer.getAdapter().isEnabled(header));
		}
		drawer.performItemClick(null, 0, 0);
		assertEquals(SettingsActivity.class.getName(), startedClass());
		drawer.performItemClick(null, 2, 2);
		assertEquals(AppSelector.class.getName(), startedClass());
		drawer.performItemClick(null, 3, 3);
		Intent night = shadowOf(app).getNextStartedActivity();
		// Night mode and calibration open as single fragments through PreferenceActivity extras,
		// and night mode also hides the header list.
		assertEquals(NightMode.class.getName(), night.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
		assertTrue(night.getBooleanExtra(PreferenceActivity.EXTRA_NO_HEADERS, false));
		drawer.performItemClick(null, 4, 4);
		assertEquals(Calibrate.class.getName(),
				shadowOf(app).getNextStartedActivity().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
		drawer.performItemClick(null, 5, 5);
		assertEquals(Tutorial.class.getName(), startedClass());
		drawer.performItemClick(null, 9, 9);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		drawer.performItemClick(null, 11, 11);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// A stored sensor_config shows that confirming reset on row 7 removes saved preferences
		// and shows the reset toast.
		prefs.edit().putString("sensor_config", "flip_light").commit();
		drawer.performItemClick(null, 7, 7);
		confirmShownDialog(main);
		assertFalse(prefs.contains("sensor_config"));
		assertEquals(app.getString(R.string.reset_settings_toast), ShadowToast.getTextOfLatestToast());

		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, DeviceAdmin.class));
		// With the admin active, row 12 must stop the service and remove the admin before it asks
		// to uninstall this package.
		drawer.performItemClick(null, 12, 12);
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
		assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
		assertEquals(SensorMonitorService.class.getName(),
				shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertFalse(((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.isAdminActive(new ComponentName(app, DeviceAdmin.class)));

		drawer.performItemClick(null, 8, 8);
		ShadowLooper.idleMainLooper();
		// The row 8 dialog is not found under the "Main" fragment tag, so it is read from the
		// latest dialog shown. Confirming it stops the service and finishes Main.
		AlertDialog kill = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		kill.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(SensorMonitorService.class.getName(),
				shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void firstRunsShowTutorialHintAndRate() {
		// A stored count of 0 starts the Tutorial. When the build type is userdebug, that same
		// first run also shows CustomROMDialog.
		run(0);
		assertEquals(Tutorial.class.getName(), startedClass());
		ShadowBuild.setType("userdebug");
		assertTrue(run(0).get().getFragmentManager().findFragmentByTag("Main") instanceof CustomROMDialog);

		// A stored count of 6 shows HintDialog, and its Yes button opens SettingsActivity.
		Main main = run(6).get();
		assertTrue(main.getFragmentManager().findFragmentByTag("Main") instanceof HintDialog);
		confirmShownDialog(main);
		assertEquals(SettingsActivity.class.getName(), startedClass());

		// Stored counts of 9, 19, 39 and 59 each show RateDialog. The last dialog is confirmed to
		// check the market link. A count of 10 shows no dialog at all.
		for (int earlier : new int[] { 9, 19, 39, 59 }) {
			main = run(earlier).get();
			assertTrue(main.getFragmentManager().findFragmentByTag("Main") instanceof RateDialog);
		}
		confirmShownDialog(main);
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals(null, run(10).get().getFragmentManager().findFragmentByTag("Main"));
	}
}
