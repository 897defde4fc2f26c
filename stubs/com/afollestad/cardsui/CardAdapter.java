// Stand-in for the Cards UI library (com.afollestad.cardsui): lists the cards, headers in the accent colour.
package com.afollestad.cardsui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CardAdapter<T extends CardBase> extends ArrayAdapter<T> {
	private int mAccentColor;

	public CardAdapter(Context context) {
		super(context, 0);
	}

	public CardAdapter<T> setAccentColorRes(int colorRes) {
		mAccentColor = getContext().getResources().getColor(colorRes);
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T card = getItem(position);
		TextView view = new TextView(getContext());
		view.setPadding(24, 16, 24, 16);
		if (card.isHeader()) {
			view.setText(card.getTitle());
			view.setTextColor(mAccentColor);
			view.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			view.setText(card.getContent() == null ? card.getTitle() : card.getTitle() + "\n" + card.getContent());
		}
		return view;
	}
}
