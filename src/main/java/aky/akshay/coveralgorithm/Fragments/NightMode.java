/*
 * Controls night mode by scheduling or cancelling two daily repeating alarms. One alarm goes to
 * AlarmReceiver at the start time and one to AlarmReceiver2 at the stop time. Toggling the
 * night_mode checkbox calls NightModeStatic, which reads the stored begin and stop times from
 * default shared preferences. It then either registers both alarms with AlarmManager or cancels
 * them. Cancelling works because the PendingIntents are rebuilt the same way on every call.
 */
package aky.akshay.coveralgorithm.Fragments;

import aky.akshay.coveralgorithm.AlarmReceiver;
import aky.akshay.coveralgorithm.AlarmReceiver2;
import aky.akshay.coveralgorithm.DialogFragment.TimePreference;
import aky.akshay.coveralgorithm.R;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class NightMode extends PreferenceFragment
{
    protected static final String LOG_TAG = "NightMode";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_night, false);
        addPreferencesFromResource(R.xml.pref_night);

        final CheckBoxPreference night = (CheckBoxPreference) findPreference("night_mode");
        // The listener applies the change itself with setChecked, then returns false so the
        // framework does not apply it a second time.
        night.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                Log.d(LOG_TAG, "Night Mode Listener");
                if (newValue.toString().contentEquals("true"))
                {
                    NightModeStatic(true);
                    night.setChecked(true);
                }
                else
                {
                    NightModeStatic(false);
                    night.setChecked(false);
                }

                return false;
            }
        });
    }

    /**
     * For true, reads the begin and stop times and sets RTC_WAKEUP alarms that repeat every
     * INTERVAL_DAY. For false, cancels both alarms.
     */
    protected void NightModeStatic(boolean state)
    {
        int start_hr;
        int stop_hr;
        int start_min;
        int stop_min;

        AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent beginIntent = new Intent(getActivity(), AlarmReceiver.class);
        // Both PendingIntents use request code 0 but target different receiver classes, so they
        // stay distinct. Rebuilding them with FLAG_UPDATE_CURRENT yields matching PendingIntents,
        // which cancel() relies on.
        PendingIntent beginAlarm = PendingIntent.getBroadcast(getActivity(), 0,
                beginIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopIntent = new Intent(getActivity(), AlarmReceiver2.class);
        PendingIntent stopAlarm = PendingIntent.getBroadcast(getActivity(), 0,
                stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (state)
        {
            Log.d(LOG_TAG, "Setting up night mode");

            SharedPreferences nightPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Times are stored as text, with defaults of 22:00 for begin and 08:00 for stop when
            // nothing is saved.
            start_hr = TimePreference.getHour(nightPrefs.getString("night_begin", "22:00"));
            start_min = TimePreference.getMinute(nightPrefs.getString("night_begin", "22:00"));

            stop_hr = TimePreference.getHour(nightPrefs.getString("night_stop", "08:00"));
            stop_min = TimePreference.getMinute(nightPrefs.getString("night_stop", "08:00"));

            Log.d(LOG_TAG, "Start Time = " + start_hr + ":" + start_min);
            Log.d(LOG_TAG, "Stop Time = " + stop_hr + ":" + stop_min);

            // The calendar starts at the current date and time; only hour, minute and second are
            // overwritten, so the date stays today.
            Calendar calender = Calendar.getInstance();
            calender.set(Calendar.HOUR_OF_DAY, start_hr);
            calender.set(Calendar.MINUTE, start_min);
            calender.set(Calendar.SECOND, 0);

            // Enabling alarm if night mode is selected
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calender.getTimeInMillis(), AlarmManager.INTERVAL_DAY, beginAlarm);

            // Set the alarm for the configured night mode stop time
            calender.set(Calendar.HOUR_OF_DAY, stop_hr);
            calender.set(Calendar.MINUTE, stop_min);
            // Example: with stop at 08:00 and the current time 23:00, 08:00 today is already past.
            // The calendar is moved to 08:00 tomorrow, so the first stop alarm lands in the
            // future.
            if (calender.before(Calendar.getInstance()))
            {
                // Stop time already passed today: first stop is tomorrow
                calender.add(Calendar.DAY_OF_YEAR, 1);
            }
            // Stop alarm
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calender.getTimeInMillis(), AlarmManager.INTERVAL_DAY, stopAlarm);
        }
        else
        {
            // Night mode turned off: cancel both alarms
            Log.d(LOG_TAG, "Stopped Night Mode");
            // Both are cancelled together, so turning night mode off leaves neither alarm behind.
            alarmMgr.cancel(beginAlarm);
            alarmMgr.cancel(stopAlarm);
        }
    }
}
