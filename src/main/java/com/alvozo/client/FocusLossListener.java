/*
 * On every focus loss, forwards the event to the dialog's normalizeOnFocus with a fixed 0.5
 * argument.
 */
package com.alvozo.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLossListener extends FocusAdapter {
	private final PrintSetupDialog target;
	
	FocusLossListener(PrintSetupDialog target) {
		this.target = target;
	}
	
	public void focusLost(FocusEvent fe) {
		target.normalizeOnFocus(fe, .5);
	}
}
