/*
 * Mouse-wheel action that pans the model view vertically by a step read from the view's options.
 */
package com.alvozo.extra3d.gui3d;

import com.alvozo.cache2.DocumentException;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.ViewOption;
import com.alvozo.client.ViewCafe;
import com.alvozo.extra3d.doc3d.View3DAction;
import com.alvozo.ui.ToolManager;

import java.awt.Point;
import java.awt.event.ActionEvent;

class ScrollAction extends ModelViewAction{

	int scrollStep;
	public ScrollAction(ViewCafe cafe, ToolManager parent) {
		super(cafe, parent);
	}

	protected void setView(DocumentView vw) {
		super.setView(vw);
		if(vw != null) {
			// The step is read again each time the view changes and defaults to 8; a null view
			// keeps the old step.
			scrollStep = ViewOption.getIntOption(vw, ViewOption.MOUSE_WHEEL_SPEED, 8);
		}
	}
	
	public void actionPerformed(ActionEvent e){
		if(view == null || scrollStep == 0) {
			return;
		}
		
		// Example: a step of 8 sends Point(0, 8) for any command except "MouseWheelScrollUp",
		// which gets Point(0, -8). A step of 0 turns scrolling off.
		int dir = scrollStep;
		if (e.getActionCommand().equals("MouseWheelScrollUp")){
			dir *= -1;
		}
		try {
			view.setPropertyChecked(View3DAction.TRANSLATE_VIEW, new Point(0, dir));
		}catch(DocumentException ex) {
			
		}
	}
	
}
