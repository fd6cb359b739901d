/*
 * Action handler that, on any event, asks the explorer belonging to the given menu listener to
 * revert all of its transforms.
 */
package com.alvozo.extra3d.gui3d;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener{
	
	private final ModelExplorerMenuListener listener;
	
	RefreshListener(ModelExplorerMenuListener ListenerCreator){
		listener=ListenerCreator;
	}

	public void actionPerformed(ActionEvent arg0) {
		ModelExplorerMenuListener.getExplorer(listener).revertAllTransforms();
	}

}
