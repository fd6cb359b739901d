package com.alvozo.client;

import com.alvozo.cache2.ViewOption;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewContext;

/**
	action to respond to the "Zoom Width" menu item
*/
class ApplyDocumentAction extends ShowMarkupAction {
	/** Creates an action to handle the "zoom width" menu item.
	 */
	public ApplyDocumentAction(ViewContext vc,ToolManager tm) {
		super(vc,tm);
	}

	ViewOption getOption() {
		return ViewOption.ZOOM_TO_WIDTH;
	}
}
