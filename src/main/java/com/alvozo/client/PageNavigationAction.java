/*
 * Serves the first, previous, next and last page buttons, with the button chosen by the mode given
 * at construction. The view's Attributed size acts as the current page number: it decides
 * enablement and gives the page number sent in the SelectPage notification.
 */
package com.alvozo.client;

import com.alvozo.cache2.Attributed;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

/**
	action to respond to the selection of first/next/previous/last page buttons.
*/
class PageNavigationAction extends ViewPanelAction {
	public static final int FIRST = 0;
	public static final int PREVIOUS = 1;
	public static final int NEXT = 2;
	public static final int LAST = 3;
	
	int mode;
	
	public PageNavigationAction(ViewCafe cafe, int mode,ToolManager tm) {
		super(cafe,tm);
		this.mode = mode;
	}
	
	protected boolean hasView() {
		if(view == null) { return false; }
		if(!(view instanceof Attributed)) { return false; }
		if(!activeViewPanel.isMultiPage()) { return false; }
		int size = ((Attributed)view).getSize();
		int npage = activeViewPanel.getPageCount();
		// At page 1, first and previous are disabled; at the last page, e.g. 5 of 5, next and last
		// are.
		switch(mode) {
			case FIRST:
			case PREVIOUS:
				return size > 1;
			case NEXT:
			case LAST:
				return size < npage;
			default:
				return false;
		}
	}
		
	public void actionPerformed(ActionEvent e) {
		commitSelection();
		int size = ((Attributed)view).getSize();
		switch(mode) {
			case FIRST: 
				activeViewPanel.firstPage();
				notifyView("SelectPage","1");
				break;
			case PREVIOUS:
				activeViewPanel.previousPage();
				// The reported page comes from the size read before moving, so from page 4
				// previous reports 3 and next reports 5.
				notifyView("SelectPage",""+(size-1));
				break;
			case NEXT:
				activeViewPanel.nextPage();
				notifyView("SelectPage",""+(size+1));
				break;
			case LAST: 
				activeViewPanel.lastPage();
				int n = activeViewPanel.getPageCount();
				notifyView("SelectPage",""+n);
				break;
		}
	}
}
