/*
 * Backs a list of SensorItem entries, each drawn from the sensor_select layout as an icon beside a
 * CheckedTextView. Positions 0 and 7 are drawn as section headings: disabled, large italic green
 * text, with no check mark and no icon. Every other position is a selectable row. It shows the
 * theme's single-choice indicator, the item's icon and checked state, and colours a leading "Fuse"
 * or "Split" label blue. Row views are recycled through an AppViewHolder kept in each view's tag.
 */
package aky.akshay.coveralgorithm;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.List;

public class SensorAdapter extends BaseAdapter {

	private List<SensorItem> mSensors;
	Context context;

	/**
	 * Caches the two child views, so a recycled row does not need findViewById again.
	 */
	public class AppViewHolder {
		private CheckedTextView mCheck;
		private ImageView mIcon;
	}

	public SensorAdapter(Context context, List<SensorItem> data) {
		this.context = context;
		this.mSensors = data;
	}

	@Override
	public int getCount() {
		return mSensors.size();
	}

	@Override
	public Object getItem(int position) {
		return mSensors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays with its item only while the list order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder;
		// Only a newly inflated view gets a new holder; a recycled view is expected to already
		// carry one in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.sensor_select, null);
			holder = new AppViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.appicon);
			holder.mCheck = (CheckedTextView) convertView
					.findViewById(R.id.app_check_text);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}

		SensorItem app = mSensors.get(position);

		// A recycled view may have been either kind of row, so each branch sets text, size,
		// enabled state, check mark, typeface, colour, line limit and icon itself.
		if (position == 0) {

			holder.mCheck.setText(app.getTitle());
			holder.mCheck.setTextSize((float) 25.0);
			holder.mCheck.setEnabled(false);
			holder.mCheck.setClickable(false);
			holder.mCheck.setPressed(false);
			holder.mCheck.setCheckMarkDrawable(null);
			// An empty family name gives the default font, here in italic.
			Typeface ty = Typeface.create("", Typeface.ITALIC);
			holder.mCheck.setTypeface(ty);
			holder.mCheck.setTextColor(convertView.getResources().getColor(
					R.color.green_dark));
			holder.mCheck.setMaxLines(1);
			holder.mIcon.setImageDrawable(null);

		} else if (position == 7) {

			holder.mCheck.setText(app.getTitle());
			holder.mCheck.setTextSize((float) 25.0);
			holder.mCheck.setEnabled(false);
			holder.mCheck.setClickable(false);
			holder.mCheck.setPressed(false);
			holder.mCheck.setCheckMarkDrawable(null);
			Typeface ty = Typeface.create("", Typeface.ITALIC);
			holder.mCheck.setTypeface(ty);
			holder.mCheck.setTextColor(convertView.getResources().getColor(
					R.color.green_dark));
			holder.mCheck.setMaxLines(1);
			holder.mIcon.setImageDrawable(null);

		} else {

			holder.mCheck.setText(app.getTitle());
			holder.mCheck.setTextSize((float) 20.0);
			holder.mCheck.setEnabled(true);
			// Resolves the theme's listChoiceIndicatorSingle attribute to a drawable resource id,
			// so the radio mark follows the current theme.
			TypedValue value = new TypedValue();
			context.getTheme().resolveAttribute(
					android.R.attr.listChoiceIndicatorSingle, value, true);
			final int checkMarkDrawableResId = value.resourceId;
			holder.mCheck.setCheckMarkDrawable(checkMarkDrawableResId);
			Typeface ty = Typeface.create("", Typeface.NORMAL);
			holder.mCheck.setTypeface(ty);
			holder.mCheck.setTextColor((convertView.getResources().getColor(
					android.R.color.white)));
			holder.mCheck.setMaxLines(2);
			holder.mIcon.setImageDrawable(app.getIcon());
			holder.mCheck.setChecked(app.getCheck());

			// The highlight runs from the first "Fuse" up to the first colon. For "Fuse: Proximity
			// + Light" that is indexes 0 to 4, which covers the word Fuse. The title therefore
			// needs a colon after the word.
			if (app.getTitle().contains("Fuse")) {
				SpannableString redSpannable = new SpannableString(
						app.getTitle());
				redSpannable.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.androidblue)), app
						.getTitle().indexOf("Fuse"), app.getTitle().indexOf(":"),
						0);
				holder.mCheck.setText(redSpannable);

			} else if (app.getTitle().contains("Split")) {
				SpannableString redSpannable = new SpannableString(
						app.getTitle());
				redSpannable.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.androidblue)), app
						.getTitle().indexOf("Split"),
						app.getTitle().lastIndexOf(":"), 0);
				holder.mCheck.setText(redSpannable);

			}

		}
		return convertView;
	}
}
