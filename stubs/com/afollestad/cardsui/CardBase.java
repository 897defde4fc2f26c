// Stand-in for the Cards UI library (com.afollestad.cardsui), which no registry serves:
// written from SensorCards' calls, not from the library. A card's title and content.
package com.afollestad.cardsui;

public abstract class CardBase {
	private final String mTitle;
	private final String mContent;

	protected CardBase(String title, String content) {
		mTitle = title;
		mContent = content;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public boolean isHeader() {
		return false;
	}
}
