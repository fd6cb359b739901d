package com.alvozo.extra3d.gui3d;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** In the Model Explorer mouse popup menu the user can apply
 * visibility to all objects.
 */
class ShowBoundsActionListener implements ActionListener {

	private final ModelExplorerMenuListener owner;
	ShowBoundsActionListener(ModelExplorerMenuListener owner) {
		this.owner=owner;		
	}
	public void actionPerformed(ActionEvent e) {
		ModelExplorerMenuListener.applyAllVisibility(owner, true);		
	}
}
