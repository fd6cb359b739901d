/*
 * Packages a pending addViewPanel call as a Runnable, so whichever thread later runs it adds the
 * panel to its owner.
 */
package com.alvozo.client;

import com.alvozo.ui.ViewPanel;

class DeferredPageLoad implements Runnable {
	private final ViewPanel		panel;
	private final DesktopViewManager    owner;
	
	DeferredPageLoad(DesktopViewManager owner, ViewPanel panel) {
		this.owner = owner;
		this.panel = panel;
	}
	
	public void run() {
		owner.addViewPanel(panel);
	}
}
