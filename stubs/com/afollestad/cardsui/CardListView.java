// Stand-in for the Cards UI library (com.afollestad.cardsui): a ListView that reports clicks by card.
package com.afollestad.cardsui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class CardListView extends ListView {

	public interface CardClickListener {
		void onCardClick(int index, CardBase card, View view);
	}

	public interface CardLongClickListener {
		boolean onCardLongClick(int index, CardBase card, View view);
	}

	public CardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCardClickListener(final CardClickListener listener) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onCardClick(position, (CardBase) getItemAtPosition(position), view);
			}
		});
	}

	public void setOnCardLongClickListener(final CardLongClickListener listener) {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return listener.onCardLongClick(position, (CardBase) getItemAtPosition(position), view);
			}
		});
	}
}
