/*
 * Main screen of the app. onCreate sets a custom action bar title, inflates the layout, binds the
 * service switch and three settings toggles, runs an expiry and unlock check, builds the
 * navigation drawer, and then shows a dialog or tutorial chosen by a launch counter. The switch
 * and toggle states come from the running-service list, DevicePolicyManager and the default shared
 * preferences, and updateState reads them again on every resume. The drawer sends each row to an
 * activity, a dialog, a share intent or an uninstall intent. The expiry check keeps a day number
 * in a one-character file on external storage and writes "is_license" into a private preferences
 * file named by LOG_TAG.
 */
package aky.akshay.coveralgorithm;

import aky.akshay.coveralgorithm.DialogFragment.CustomROMDialog;
import aky.akshay.coveralgorithm.DialogFragment.HintDialog;
import aky.akshay.coveralgorithm.DialogFragment.RateDialog;
import aky.akshay.coveralgorithm.DialogFragment.ResetDialog;
import aky.akshay.coveralgorithm.Fragments.Calibrate;
import aky.akshay.coveralgorithm.Fragments.NightMode;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.jraf.android.backport.switchwidget.Switch;

public class Main extends Activity {
	/**
	 * Shows whether SensorMonitorService is running; flipping it starts or stops that service.
	 */
	Switch Automaton_Sensor;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Shows whether DeviceAdmin is an active device administrator.
	 */
	ToggleButton Administrator;
	/**
	 * Mirrors the default preference "ignore_land"; Ignore_App below mirrors "ignore_toggle".
	 */
	ToggleButton LandscapeDisable;
	ToggleButton Ignore_App;
	/**
	 * Also used as the name of the private preferences file holding "is_license", and as the
	 * fragment tag for every dialog shown here.
	 */
	private static final String LOG_TAG = "Main";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setActionBar runs before setContentView. initMenu must finish inside onCreate, because
		// onPostCreate calls syncState on the toggle it creates.
		setActionBar();
		setContentView(R.layout.activity_main);
		setView();
		setupStuff();
		initMenu();
		startFirstrun();
	}

	@SuppressLint("NewApi")
	private void initMenu() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		DrawerAdapter mAdapter = new DrawerAdapter(this);
		// AddItem fills the given adapter and returns the same instance.
		mAdapter = AddItem(mAdapter);
		mDrawerList.setAdapter(mAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// The toggle ties the home icon to the drawer. onPostCreate, onConfigurationChanged and
		// onOptionsItemSelected all forward to it.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.extra_toggle_text,
				R.string.app_name) {
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * The order of these calls fixes the row positions that selectItem switches on. Items sit at
	 * 0, 2–5, 7–9, 11 and 12; the headers sit at 1, 6 and 10 and have no case.
	 */
	private DrawerAdapter AddItem(DrawerAdapter mAdapter) {
		mAdapter.addItem(R.string.title_activity_settings, R.drawable.pref);
		mAdapter.addHeader(R.string.category_shortcut);
		mAdapter.addItem(R.string.disable_app_title, R.drawable.time_delay);
		mAdapter.addItem(R.string.night_mode_title,
				R.drawable.ic_stat_night_notify);
		mAdapter.addItem(R.string.title_activity_calibrate,
				R.drawable.calibrator);
		mAdapter.addItem(R.string.title_activity_quick_start, R.drawable.author);
		mAdapter.addHeader(R.string.category_handy);
		mAdapter.addItem(R.string.reset_setting_title,
				android.R.drawable.ic_menu_revert);
		mAdapter.addItem(R.string.force_kill_title,
				android.R.drawable.ic_menu_close_clear_cancel);
		mAdapter.addItem(R.string.faq_dialog_title,
				android.R.drawable.ic_menu_help);
		mAdapter.addHeader(R.string.category_misc);
		mAdapter.addItem(R.string.share_app, R.drawable.ic_action_share);
		mAdapter.addItem(R.string.remove_app,
				android.R.drawable.ic_menu_delete);
		return mAdapter;
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}

		@SuppressLint("InlinedApi")
		private void selectItem(int position) {
			// Unmatched positions, header rows included, go to default. They only mark the row
			// checked and close the drawer.
			switch (position) {
			case 0:
				startActivity(new Intent(getBaseContext(),
						SettingsActivity.class));
				break;

			case 2:
				startActivity(new Intent(getBaseContext(), AppSelector.class));
				break;

			case 3:
				// Night mode here and calibration in case 4 open SettingsActivity directly at a
				// single fragment, with its header list hidden.
				Intent night = new Intent(getBaseContext(),
						SettingsActivity.class);
				night.putExtra(SettingsActivity.EXTRA_SHOW_FRAGMENT,
						NightMode.class.getName());
				night.putExtra(SettingsActivity.EXTRA_NO_HEADERS, true);
				startActivity(night);
				break;
			case 4:
				Intent calibrate = new Intent(getBaseContext(),
						SettingsActivity.class);
				calibrate.putExtra(SettingsActivity.EXTRA_SHOW_FRAGMENT,
						Calibrate.class.getName());
				calibrate.putExtra(SettingsActivity.EXTRA_NO_HEADERS, true);
				startActivity(calibrate);
				break;
			case 5:
				Intent tut = new Intent(getBaseContext(), Tutorial.class);
				startActivity(tut);
				break;
			case 7:
				ResetDialog.newInstance(0).show(getFragmentManager(), LOG_TAG);
				break;
			case 8:
				KillApp();
				break;
			case 9:
				// Opens the FAQ page in whatever app handles ACTION_VIEW for that URI.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("http://developer-site.example/automatonlocker#!faq/c1dui"));
				startActivity(i);
				break;
			case 11:
				// Sends a plain-text share with the app name as subject and share_body plus a
				// store link as text, offered through a chooser titled "Share via".
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				sharingIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								getString(R.string.share_body)
										+ "\n"
										+ "https://play.google.com/store/apps/details?id=aky.akshay.coveralgorithm");
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
				break;
			case 12:
				Uri packageURI = Uri.parse("package:" + getPackageName());
				Intent uninstallIntent;
				// ACTION_UNINSTALL_PACKAGE exists only from Ice Cream Sandwich (API 14). Older
				// releases get ACTION_DELETE with the same package: URI.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					uninstallIntent = new Intent(Intent.ACTION_DELETE,
							packageURI);
				} else {
					uninstallIntent = new Intent(
							Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
				}
				DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
				ComponentName adminComponent = new ComponentName(Main.this,
						DeviceAdmin.class);
				// Android will not uninstall an app while it is an active device administrator.
				// Admin rights are therefore dropped, and the sensor service stopped, before the
				// uninstall screen opens.
				mDPM.removeActiveAdmin(adminComponent);
				stopService(new Intent(Main.this, SensorMonitorService.class));
				startActivity(uninstallIntent);
				Log.d(LOG_TAG, "Uninstalled Successfully");
				break;

			default:
				break;
			}
			// Runs for every position, including header rows and the default case.
			mDrawerList.setItemChecked(position, true);
			mDrawerLayout.closeDrawer(mDrawerList);
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Needs the mDrawerToggle built in onCreate. It brings the drawer indicator in line with
		// the drawer's restored open or closed state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SdCardPath")
	private void setupStuff() {
		// ------- Checks if it is debug verison
		ApplicationInfo info;
		// ---------for licensing stuff
		try {
			info = getApplicationInfo();
			// Any flags value with the FLAG_DEBUGGABLE bit set gives true. The unlock lookup below
			// still runs afterwards.
			boolean is_debuggable = 0 != (info.flags
					& ApplicationInfo.FLAG_DEBUGGABLE);
			if (is_debuggable) {
				Log.d(LOG_TAG, "Using debug version");
				time();
			}
			// Throws NameNotFoundException when no such package is installed. The catch only
			// prints the trace, so in that case neither branch below runs.
			info = getPackageManager().getApplicationInfo(
					getPackageName() + ".unlock", 0);
			if (info.packageName.equals(getPackageName() + ".unlock")) {
				
				// The path points into the other package's data directory. If this app cannot see
				// the file, exists() returns false and the else branch calls time().
				File unlock_data_file = new File("/data/data/"
						+ getPackageName() + ".unlock/files", "aky");
				Log.d(LOG_TAG, "/data/data/" + getPackageName() + ".unlock/files");
				
				if (unlock_data_file.exists()) {
					Log.d(LOG_TAG, "File Exists");
					TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					// Only the length of this digest is compared. MD5 always gives 16 bytes, so
					// the test passes exactly when the file is 16 bytes long.
					byte[] has = hash(getString(R.string.message)
							+ mTelephonyManager.getDeviceId());
					long hash = 0, code = 0;
					hash = unlock_data_file.length();
					code = has.length;
					if (hash == code) {
						SharedPreferences.Editor mEditor = getSharedPreferences(
								LOG_TAG, 0).edit();
						mEditor.putBoolean("is_license", false);
						mEditor.apply();
						String mPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/.data/.data";
						// Deleting the expiry file means a later time() call writes a fresh expiry
						// day.
						File f = new File(mPath, "ja.a");
						f.delete();
					} else {
						time();
					}
				} else {
					Log.d(LOG_TAG, "No");
					time();
				}
			} else {
				time();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the expiry check against a file holding a single character whose code is the expiry day
	 * of year. The first call creates the file. Later calls read the day back and compare it with
	 * today: an expired day sets "is_license" true, removes device admin and finishes; otherwise
	 * "is_license" is set false and the days left may be toasted.
	 */
	private void time() {

		Calendar expiration = Calendar.getInstance();
		Calendar current = Calendar.getInstance();
		Log.d(LOG_TAG, "time()");
		Log.d(LOG_TAG, "Current DOY = " + current.get(Calendar.DAY_OF_YEAR));
		try {
			// If reading that field or setting the day throws, the expiry day falls back to 365.
			expiration.set(Calendar.DAY_OF_YEAR, current.get(37));
			Log.d(LOG_TAG,
					"Expiration DOY = " + expiration.get(Calendar.DAY_OF_YEAR));
		} catch (Exception e) {
			expiration.set(Calendar.DAY_OF_YEAR, 365);
			Log.d(LOG_TAG,
					"Expiration DOY = " + expiration.get(Calendar.DAY_OF_YEAR));
		}
		String mPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/.data/.data";
		File folder = new File(mPath);
		// mkdirs creates the hidden folders on first use and does nothing when they already exist.
		folder.mkdirs();
		File f = new File(mPath, "ja.a");
		// The expiry day is written only when the file is missing, so a stored day survives across
		// runs.
		if (!f.exists()) {

			try {
				f.createNewFile();
				FileWriter fos = new FileWriter(f);
				// FileWriter.write(int) writes one character whose code is the day number. For
				// example, day 120 becomes one char with code 120, and FileReader.read returns 120
				// again below.
				fos.write(expiration.get(Calendar.DAY_OF_YEAR));
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			FileReader fr;
			// day stays 0 if opening or reading fails, and read() returns -1 on an empty file. In
			// both cases today's day is larger, so the expired branch runs.
			int day = 0;
			try {
				fr = new FileReader(f);
				day = fr.read();
				Log.d(LOG_TAG, "Day = " + day);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The comparison uses day of year only. Stored day 120 with today 121 takes the
			// expired branch; today 114 gives remain 6.
			if (current.get(Calendar.DAY_OF_YEAR) > day) {
				SharedPreferences.Editor mEditor = getSharedPreferences(
						LOG_TAG, 0).edit();
				mEditor.putBoolean("is_license", true);
				mEditor.apply();
				DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
				ComponentName mdeviceAdmin = new ComponentName(Main.this,
						DeviceAdmin.class);
				mDPM.removeActiveAdmin(mdeviceAdmin);
				Toast.makeText(getBaseContext(),
						R.string.unlicensed_dialog_body, Toast.LENGTH_LONG)
						.show();
				finish();

			} else	{
				SharedPreferences.Editor mEditor = getSharedPreferences(
						LOG_TAG, 0).edit();
				mEditor.putBoolean("is_license", false);
				mEditor.apply();
				int remain = day - current.get(Calendar.DAY_OF_YEAR);
				Log.d(LOG_TAG, "Remaining Days = " + remain);
				// The toast shows only when remain is a multiple of 3: remain 6 or 0 shows it,
				// remain 5 does not.
				if (remain % 3 == 0) {
					Toast.makeText(getBaseContext(),
							remain + " days to expire", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

	/**
	 * Returns the MD5 digest of the string's bytes in the platform default charset, always 16
	 * bytes.
	 */
	private byte[] hash(String mes) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md.update(mes.getBytes());
		byte byteData[] = md.digest();
		return byteData;
	}

	@SuppressLint("NewApi")
	private void setActionBar() {
		// The platform action bar exists only from Honeycomb (API 11); on older releases the
		// default title stays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			LayoutInflater li = (LayoutInflater) getActionBar()
					.getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View customTitleView = li.inflate(R.layout.actionbar_title, null);
			ActionBar act = this.getActionBar();
			// The mask limits the change to two flags: custom view is turned on and the plain
			// title off, and other display options are left as they were.
			act.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
			act.setCustomView(customTitleView);
		}
	}

	/**
	 * Counts launches in this activity's own preferences and picks what to show. Launch 1 runs
	 * AospDialog, launch 7 shows the hint dialog, and launches 10, 20, 40 and 60 show the rate
	 * dialog.
	 */
	private void startFirstrun() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		int runtime = preferences.getInt("runtime", 0);
		// The counter stops at 201: a stored 200 becomes 201 and a stored 201 stays 201. No case
		// fires again once the count passes 60.
		if (runtime <= 200) {
			runtime++;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("runtime", runtime);
			editor.apply();
		}
		Log.d(LOG_TAG, "Running app for " + runtime + "th time");
		switch (runtime) {
		case 1:
			AospDialog();
			break;
		case 7:
			HintDialog.newInstance(0).show(getFragmentManager(), LOG_TAG);
			break;
		case 10:
		case 20:
		case 40:
		case 60:
			RateDialog.newInstance(0).show(getFragmentManager(), LOG_TAG);
			break;
		}

	}

	private void AospDialog() {
		// Builds whose type contains "userdebug" get CustomROMDialog; every other build opens
		// Tutorial.
		if (Build.TYPE.contains("userdebug")) {
			Log.d(LOG_TAG, "Showing Custom ROM dialog");
			CustomROMDialog.newInstance(0).show(getFragmentManager(), LOG_TAG);
		} else {
			Log.d(LOG_TAG, "Showing Tutorial");
			Intent quickStartGuide = new Intent(Main.this, Tutorial.class);
			startActivity(quickStartGuide);
		}
	}

	// Sets the automaton on / off switch to active/deactive automaton service
	// respectively.
	private void setView() {
		// The initial state is set before the listener is attached, so loading it does not start
		// or stop the service.
		Automaton_Sensor = (Switch) this
				.findViewById(R.id.automaton_sensor);
		Automaton_Sensor
				.setChecked(isServiceRunning(SensorMonitorService.class.getName()));
		Automaton_Sensor
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean b) {
						Intent sensor_service = new Intent(Main.this,
								SensorMonitorService.class);
						if (b) {
							startService(sensor_service);
						} else if (!b) {
							stopService(sensor_service);
						}
					}
				});
		ExtraSettings();

	}

	/**
	 * Binds the three toggles. Administrator reads DevicePolicyManager; the other two read the
	 * default preferences. Each setChecked runs before its listener is attached, so restoring
	 * state triggers no action.
	 */
	private void ExtraSettings() {
		Log.d(LOG_TAG, "Acquiring Extra Settings");
		Administrator = (ToggleButton) findViewById(R.id.admin);
		LandscapeDisable = (ToggleButton) findViewById(R.id.landscape_monitor);
		Ignore_App = (ToggleButton) findViewById(R.id.app_monitor);
		final DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		final ComponentName adminComponent = new ComponentName(Main.this,
				DeviceAdmin.class);
		Administrator.setChecked(mDPM.isAdminActive(adminComponent));

		Administrator
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean b) {
						// ----- Prompts for admin permissions if service is
						// disabled and the other way also.
						if (b) {
							// Checking does not grant admin here; it starts DummyAdmin.
							// updateState later re-reads the real state through isAdminActive.
							startActivity(new Intent(getApplicationContext(),
									DummyAdmin.class));
						} else if (!b) {
							mDPM.removeActiveAdmin(adminComponent);
							Log.d(LOG_TAG, "Removed Device Administrator");
						}
					}
				});

		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		boolean ignore_land = pref.getBoolean("ignore_land", false);
		LandscapeDisable.setChecked(ignore_land);
		LandscapeDisable
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean b) {
						// apply() updates the in-memory preferences at once and writes to disk in
						// the background.
						SharedPreferences.Editor mEditor = pref.edit();
						mEditor.putBoolean("ignore_land", b);
						mEditor.apply();
					}
				});
		boolean ignore_app = pref.getBoolean("ignore_toggle", false);
		Ignore_App.setChecked(ignore_app);
		Ignore_App
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean b) {
						SharedPreferences.Editor mEditor = pref.edit();
						mEditor.putBoolean("ignore_toggle", b);
						mEditor.apply();
					}
				});
	}

	// Creates the Action bar menu through viewing menu/prefs.xml file.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(LOG_TAG, "Inflated Action Bar with Menu");
		// Menu inflater
		MenuInflater inflater = getMenuInflater();
		// Inflate menu resource file.
		inflater.inflate(R.menu.prefs, menu);
		// Return true so that the menu pop up is opened
		return true;
	}

	// If any of the menu button is pressed, the action is defined by this part
	// of the code.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Switch/case to accomplish different actions in case of different menu
		// buttons being pressed...
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Reached only for items the drawer toggle did not claim; the toggle handles the home
		// icon.
		switch (item.getItemId()) {

			// "Exit" button to exit GUI , the background service runs on.
			case R.id.exit:
				Log.d(LOG_TAG, "Closing Main Activity");
				// Exit button call a finish on the app.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// Restores the toggle states back to where they were prior to calling
	// onPause()
	@Override
	protected void onResume() {
		super.onResume();
		updateState();
	}

	/**
	 * Reads the switch and toggles again from their sources. Listeners are attached now, so any
	 * change fires them. For example, finding the service stopped turns the switch off and calls
	 * stopService, and an inactive admin unchecks Administrator, which calls removeActiveAdmin.
	 */
	private void updateState() {
		Log.d(LOG_TAG, "Updating toggle states");
		Automaton_Sensor
				.setChecked(isServiceRunning(SensorMonitorService.class.getName()));
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		boolean ignore_app = pref.getBoolean("ignore_toggle", false);
		boolean ignore_land = pref.getBoolean("ignore_land", false);
		LandscapeDisable.setChecked(ignore_land);
		Ignore_App.setChecked(ignore_app);
		final DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		final ComponentName adminComponent = new ComponentName(Main.this,
				DeviceAdmin.class);
		Administrator.setChecked(mDPM.isAdminActive(adminComponent));
	}

	// Checks if any of the service passed on it are running currently or not.
	// This is how the boolean of setChecked() of Automation sensor is defined
	// to be true or false and so
	// if activity is moved to background and then re-opened, it will state the
	// changes in the service.
	public boolean isServiceRunning(String ServiceName) {
		boolean running_flag = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Scans every running service, using Integer.MAX_VALUE as the limit, and matches the full
		// class name. The loop keeps going after a match.
		for (ActivityManager.RunningServiceInfo running_service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (ServiceName.equals(running_service.service.getClassName())) {
				running_flag = true;
			}
		}

		return running_flag;
	}

	/**
	 * Back finishes the activity and the menu key opens or closes the drawer. There is no super
	 * call, and false is returned for every key.
	 */
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		case KeyEvent.KEYCODE_MENU:
			Log.d(LOG_TAG, "Menu Key Pressed");
			if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.openDrawer(mDrawerList);
			} else
				mDrawerLayout.closeDrawers();
			break;

		}
		return false;
	}

	public void KillApp() {
		// Asks for confirmation first. Yes stops SensorMonitorService, finishes the activity and
		// kills this app's own process; No only dismisses the dialog.
		new AlertDialog.Builder(this)
				.setTitle(R.string.force_kill_title)
				.setIcon(R.drawable.author)
				.setMessage(R.string.force_kill_message)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								stopService(new Intent(getBaseContext(),
										SensorMonitorService.class));
								finish();
								android.os.Process.killProcess(android.os.Process
										.myPid());
							}
						}).setNegativeButton(android.R.string.no, null).show();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Reads all toggle states again once resume has completed.
		updateState();
	}
}
