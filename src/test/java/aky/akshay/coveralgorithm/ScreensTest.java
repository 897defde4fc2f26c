package aky.akshay.coveralgorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);

	@Test
	public void appSelectorTicksStorePackages() {
		AppSelector selector = Robolectric.buildActivity(AppSelector.class).setup().get();
		SharedPreferences packages = app.getSharedPreferences("packages", Context.MODE_PRIVATE);
		ListView apps = (ListView) selector.findViewById(R.id.appslist);
		// Under Robolectric only this app is installed, so the list has one row.
		assertEquals(1, apps.getCount());
		// Each tap adds or removes the package name as a key in the "packages" preferences.
		apps.performItemClick(null, 0, 0);
		assertTrue(packages.contains(app.getPackageName()));
		apps.performItemClick(null, 0, 0);
		assertFalse(packages.contains(app.getPackageName()));

		apps.performItemClick(null, 0, 0);
		// Clearing removes every key, including the one re-added just above, and shows a toast.
		shadowOf(selector).clickMenuItem(R.id.clear_packs);
		assertTrue(packages.getAll().isEmpty());
		assertEquals(app.getString(R.string.clear_packages), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tutorialHasFivePagesAndSkipCloses() {
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
		assertEquals(5, ((ViewPager) tutorial.findViewById(R.id.pager)).getAdapter().getCount());
		tutorial.findViewById(R.id.skip_btn).performClick();
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void dummyLockerLocksOnlyAsAdmin() {
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// Without an active admin, DummyLocker finishes at once and leaves the keyguard unlocked.
		assertTrue(Robolectric.buildActivity(DummyLocker.class).setup().get().isFinishing());
		assertFalse(keyguard.isKeyguardLocked());
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdmin.class));
		Robolectric.buildActivity(DummyLocker.class).setup();
		assertTrue(keyguard.isKeyguardLocked());
	}

	@Test
	public void dummyAdminAsksForDeviceAdministration() {
		DummyAdmin admin = Robolectric.buildActivity(DummyAdmin.class).setup().get();
		Intent request = shadowOf(admin).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(new ComponentName(app, DeviceAdmin.class),
				request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertFalse(admin.isFinishing());
		// RESULT_OK from the admin request finishes DummyAdmin. It stays open until then.
		shadowOf(admin).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(admin.isFinishing());
	}

	@Test
	public void wakerAndAutoUnlockShowOverTheLockScreenThenFinish() {
		Waker waker = Robolectric.buildActivity(Waker.class).setup().get();
		assertTrue((waker.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
		// Waker finishes within 150 ms.
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		assertTrue(waker.isFinishing());

		AutoUnlock unlock = Robolectric.buildActivity(AutoUnlock.class).setup().get();
		assertTrue((unlock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
		// AutoUnlock is still open at 700 ms and finished by 800 ms.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertFalse(unlock.isFinishing());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(unlock.isFinishing());
	}
}
