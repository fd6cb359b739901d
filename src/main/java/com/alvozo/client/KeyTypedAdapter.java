package com.alvozo.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Lets only digits be typed into the font size editor.
 */
class KeyTypedAdapter extends KeyAdapter {
	private final FontSizeChooserFactory factory;

	KeyTypedAdapter(FontSizeChooserFactory factory) {
		this.factory = factory;
	}

	public void keyTyped(KeyEvent ke) {
		FontSizeChooserFactory.filterKey(factory, ke);
	}
}
