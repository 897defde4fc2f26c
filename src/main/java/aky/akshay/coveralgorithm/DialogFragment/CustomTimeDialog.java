/*
 * Shows a 24-hour time picker that starts at the hour and minute stored under custom_off_hr and
 * custom_off_minute in the default shared preferences. When the user confirms, it writes the
 * chosen values back under the same keys. Both keys default to 0, so the picker opens at 00:00
 * until a time has been saved.
 */
package aky.akshay.coveralgorithm.DialogFragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

@SuppressLint("NewApi")
public class CustomTimeDialog extends DialogFragment {
	
	public static CustomTimeDialog newInstance(int title) {
		CustomTimeDialog fragment = new CustomTimeDialog();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		TimePickerDialog.OnTimeSetListener SetCustomTime = new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("custom_off_hr", hourOfDay);
	            editor.putInt("custom_off_minute", minute);
	            // commit writes synchronously, so the new time is stored before onTimeSet returns.
	            editor.commit();

			}
		};

		// The final true selects 24-hour mode, so the hourOfDay passed to onTimeSet runs from 0 to
		// 23.
		return new TimePickerDialog(getActivity(), SetCustomTime, 
			preferences.getInt("custom_off_hr",0), preferences.getInt("custom_off_minute",0), true);
	}
}
