/*
 * Action handler that hides everything in the explorer: on any action event it passes false to the
 * menu listener's applyAllVisibility, with that listener as the first argument.
 */
package com.alvozo.extra3d.gui3d;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExplorerOffListener implements ActionListener{
	
	private final ModelExplorerMenuListener listener;
	
	ExplorerOffListener(ModelExplorerMenuListener menuListener){
		listener=menuListener;
	}

	public void actionPerformed(ActionEvent event) {
		listener.applyAllVisibility(listener,false);
		
	}

}
