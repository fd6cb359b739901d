package com.alvozo.client;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.ViewOption;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;

/**
* Scrolls the view using the mouse wheel.
*
*/

class MouseWheelScrollAction extends ViewPanelAction {
	//
	// the number of pixels to scroll per notch assuming
	// a mouse wheel exists
	//
	int wheelStep;
	
	public MouseWheelScrollAction(ViewCafe cafe,ToolManager tm) {
		super(cafe,tm);
	}
	
	protected void setView(DocumentView dv) {
		super.setView(dv);
		if (dv != null) {
			wheelStep = ViewOption.getIntOption(dv,ViewOption.MOUSE_WHEEL_SPEED,8);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		if(view == null || wheelStep == 0) { return; }
		int y = wheelStep;
		if(e.getActionCommand().equals("MouseWheelScrollUp")) {
			y*=-1;
		}
		//
		// scroll the view y pixels
		//
		AffineTransform cvo = view.getTransform();
		AffineTransform ncvo = new AffineTransform();
		ncvo.translate(0,y);
		cvo.preConcatenate(ncvo);
		view.putProperty(ViewOption.TRANSFORM,cvo);
		view.getComponent().repaint();
		cafe.notify("View","ZoomRegion."+cafe.getApi().getViewedRegion(cafe));
	}
}
