/*
 * Toggles SensorMonitorService from a home screen widget. For each widget id in an update, it
 * reads widget_state, flips it, stops or starts the service, swaps the widget images and saves the
 * new state. The power button's click sends another update broadcast to this receiver, so a tap
 * runs the toggle again.
 */
package aky.akshay.coveralgorithm;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class WidgetReceiver extends AppWidgetProvider {

	/**
	 * Holds the flipped state until setPref saves it; it is read again from preferences on every
	 * pass of the loop.
	 */
	boolean isApp;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];		
			final Intent intent = new Intent(context, WidgetReceiver.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras with the current id array.
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(
					context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.power_button, pendingIntent);		
			// widget_state defaults to true, so the first update stops the service and shows the
			// off images.
			isApp = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
					"widget_state", true);
			if (isApp) {
				isApp = false;
				views.setImageViewResource(R.id.power_button,R.drawable.widget_back_default);
				views.setImageViewResource(R.id.status,R.drawable.widget_off);			
				context.stopService(new Intent(context, SensorMonitorService.class));
				setPref(context);
			} else {
				isApp = true;
				views.setImageViewResource(R.id.power_button,R.drawable.widget_back_on);
				views.setImageViewResource(R.id.status,R.drawable.widget_on);				
				context.startService(new Intent(context, SensorMonitorService.class));
				setPref(context);
			}
			appWidgetManager.updateAppWidget(appWidgetId, views);	
		}
	}
	
	private void setPref(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("widget_state", isApp);
        // commit writes synchronously, so the next pass of the loop, or the next broadcast, reads
        // the flipped value.
        edit.commit();		
	}
}
