/*
 * Keeps a time of day as an "HH:mm" string in preferences and edits it through a TimePicker
 * dialog. onSetInitialValue parses the persisted or default string into the hour and minute
 * fields, and onBindDialogView copies them into the picker. A confirmed close formats the picker
 * back into a string, asks the change listener, then parses and persists it.
 */
package aky.akshay.coveralgorithm.DialogFragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

// Picks a time of day and stores it as an "HH:mm" string
public class TimePreference extends DialogPreference {
	private int mHour;
	private int mMinute;
	private TimePicker mPicker;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Splits at the colon and parses the first part, so "07:30" gives 7. A string without a colon,
	 * or with non-digits, throws.
	 */
	public static int getHour(String time) {
		return Integer.parseInt(time.split(":")[0]);
	}

	public static int getMinute(String time) {
		return Integer.parseInt(time.split(":")[1]);
	}

	@Override
	protected View onCreateDialogView() {
		mPicker = new TimePicker(getContext());
		return mPicker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		mPicker.setCurrentHour(mHour);
		mPicker.setCurrentMinute(mMinute);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Two-digit padding with Locale.US keeps ASCII digits, so hour 9 and minute 5 give
			// "09:05", which getHour and getMinute parse back.
			String time = String.format(Locale.US, "%02d:%02d", mPicker.getCurrentHour(),
					mPicker.getCurrentMinute());
			if (callChangeListener(time)) {
				setTime(time);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		setTime(restorePersistedValue ? getPersistedString("00:00") : (String) defaultValue);
	}

	private void setTime(String time) {
		mHour = getHour(time);
		mMinute = getMinute(time);
		persistString(time);
	}
}
