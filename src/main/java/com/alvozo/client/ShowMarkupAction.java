package com.alvozo.client;

import com.alvozo.cache2.ViewOption;
import com.alvozo.doc.DocumentView;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewContext;

import java.awt.event.ActionEvent;

/**
	action to reaponse to the "Show Markup" menu item
*/
class ShowMarkupAction extends ViewPanelAction {
	/** Creates an action to handle the "show markup" menu item.
	 */
	public ShowMarkupAction(ViewContext vc,ToolManager tm) {
		super(vc,tm);
	}

	/** The zoom option this action sets. */
	ViewOption getOption() {
		return ViewOption.ZOOM_TO_HEIGHT;
	}
	
	protected boolean hasView() {
		return view != null && view.hasProperty(getOption());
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
		view.putProperty(getOption(),Boolean.TRUE);
		view.getComponent().repaint();
	}
}
