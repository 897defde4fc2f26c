// Stand-in for the SeekBarPreference library (com.mnm.seekbarpreference), which no registry serves:
// written from the app's preference files, not from the library. It stores an int between
// the attributes minValue and maxValue, with the layout calibrate_slider.
package com.mnm.seekbarpreference;

import aky.akshay.coveralgorithm.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private final int mMinValue;
	private final int mMaxValue;
	private int mCurrentValue;
	private TextView mCurrentText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_mnm_seekbarpreference_SeekBarPreference);
		mMinValue = a.getInt(R.styleable.com_mnm_seekbarpreference_SeekBarPreference_minValue, 0);
		mMaxValue = a.getInt(R.styleable.com_mnm_seekbarpreference_SeekBarPreference_maxValue, 100);
		a.recycle();
		setLayoutResource(R.layout.calibrate_slider);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, mMinValue);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		mCurrentValue = restorePersistedValue ? getPersistedInt(mMinValue) : (Integer) defaultValue;
		persistInt(mCurrentValue);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((TextView) view.findViewById(R.id.min_value)).setText(String.valueOf(mMinValue));
		((TextView) view.findViewById(R.id.max_value)).setText(String.valueOf(mMaxValue));
		mCurrentText = (TextView) view.findViewById(R.id.current_value);
		mCurrentText.setText(String.valueOf(mCurrentValue));
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		seekBar.setMax(mMaxValue - mMinValue);
		seekBar.setProgress(mCurrentValue - mMinValue);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int value = progress + mMinValue;
		if (value != mCurrentValue && callChangeListener(value)) {
			mCurrentValue = value;
			persistInt(value);
			mCurrentText.setText(String.valueOf(value));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
