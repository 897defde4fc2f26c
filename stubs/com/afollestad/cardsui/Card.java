// Stand-in for the Cards UI library (com.afollestad.cardsui): a card with a title and optional content.
package com.afollestad.cardsui;

public class Card extends CardBase {

	public Card(String title) {
		this(title, null);
	}

	public Card(String title, String content) {
		super(title, content);
	}
}
