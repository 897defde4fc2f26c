// Stand-in for the Cards UI library (com.afollestad.cardsui): a header row between the cards.
package com.afollestad.cardsui;

public class CardHeader extends Card {

	public CardHeader(String title) {
		super(title);
	}

	@Override
	public boolean isHeader() {
		return true;
	}
}
