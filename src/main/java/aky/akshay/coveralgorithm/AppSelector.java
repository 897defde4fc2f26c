/*
 * Shows each activity that answers the launcher intent as a checkable row, with its icon and
 * label. A row is ticked when its package name exists as a key in the private "packages"
 * preferences. A tap adds or removes that key and redraws the list, and the options menu can wipe
 * the whole file. Rows read the preferences on every draw, so the list keeps no copy of the ticks.
 */
package aky.akshay.coveralgorithm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

// Lists the launchable apps; the ticked ones are kept in the "packages" preferences
public class AppSelector extends Activity {
	private static final String LOG_TAG = "AppSelector";
	private SharedPreferences mPackages;
	private ArrayAdapter<ResolveInfo> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_select);
		mPackages = getSharedPreferences("packages", MODE_PRIVATE);

		final PackageManager pm = getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);

		mAdapter = new ArrayAdapter<ResolveInfo>(this, R.layout.app_list_selector, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.app_list_selector, parent, false);
				}
				ResolveInfo app = getItem(position);
				CheckedTextView check = (CheckedTextView) convertView.findViewById(R.id.app_select);
				((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.loadIcon(pm));
				check.setText(app.loadLabel(pm));
				// Only the presence of the key matters, and the stored value is never read. Two
				// launcher activities from one package share one key, so both rows tick together.
				check.setChecked(mPackages.contains(app.activityInfo.packageName));
				return convertView;
			}
		};
		ListView list = (ListView) findViewById(R.id.appslist);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String packageName = apps.get(position).activityInfo.packageName;
				SharedPreferences.Editor mEditor = mPackages.edit();
				// Removing the key, rather than writing false, keeps contains() as the only test.
				// apply() updates the in-memory map at once, so the redraw below already sees the
				// change while the disk write is still pending.
				if (mPackages.contains(packageName)) {
					mEditor.remove(packageName);
				} else {
					mEditor.putBoolean(packageName, true);
				}
				mEditor.apply();
				Log.d(LOG_TAG, "Toggled " + packageName);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.app_selector, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.clear_packs) {
			// Removes every ticked package at once, and the redraw then unticks all rows.
			mPackages.edit().clear().apply();
			mAdapter.notifyDataSetChanged();
			Toast.makeText(this, R.string.clear_packages, Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
