package com.alvozo.client;

import com.alvozo.cache2.ViewOption;
import com.alvozo.doc.DocumentView;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewContext;

import java.awt.event.ActionEvent;

/**
	action to respond to the "Zoom Width" menu item
*/
class ApplyDocumentAction extends ViewPanelAction {
	/** Creates an action to handle the "zoom width" menu item.
	 */
	public ApplyDocumentAction(ViewContext vc,ToolManager tm) {
		super(vc,tm);
	}
	
	protected boolean hasView() {
		return view != null && view.hasProperty(ViewOption.ZOOM_TO_WIDTH);
	}

	public void actionPerformed(ActionEvent e) {
		commitSelection();
		if (activeViewPanel.getMarkupListener().isEnabled()
		 && view instanceof com.alvozo.doc.DocumentView) {
			//
			// if the document view has no markup manager yet
			// give it the server's markup manager
			//
			DocumentView dv = (DocumentView)view;
			if (dv.getMarkupManager() == null) {
				dv.setMarkupManager(activeViewPanel.getServer().getMarkups());
			}
		}
		view.putProperty(ViewOption.ZOOM_TO_WIDTH,Boolean.TRUE);
		view.getComponent().repaint();
	}
}
