package com.alvozo.extra3d.gui3d;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * In the Model Explorer mouse popup menu the user can set the
 * visibility organized in a RadioButton Menu.
 */
class PickingOnActionListener implements ActionListener {

	private final ModelExplorerMenuListener owner;
	PickingOnActionListener(ModelExplorerMenuListener owner) {
		this.owner=owner;		
	}
	public void actionPerformed(ActionEvent e) {
		ModelExplorerMenuListener.applySelectedVisibility(owner, true);		
		
	}
}
