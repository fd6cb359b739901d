/*
 * Adds a fixed number of degrees to the view's ROTATION property, which is stored in radians,
 * repaints the view and reports common turns to it.
 */
package com.alvozo.client;

import com.alvozo.cache2.ViewOption;
import com.alvozo.ui.ToolManager;

import java.awt.event.ActionEvent;

/**
	rotate the view
*/

class RotateAction extends ViewPanelAction {
	double degrees;
	
	public RotateAction(ViewCafe cafe, double deg, ToolManager tm) {
		super(cafe,tm);
		degrees = deg;
	}
	
	protected boolean hasView() {
		return view != null && view.hasProperty(ViewOption.ROTATION);
	}
		
	public void actionPerformed(ActionEvent e) {
		commitSelection();
		float rot = ViewOption.getFloatOption(view,ViewOption.ROTATION,0);
		// With degrees 90, a rotation of 0 becomes about 1.5708. Angles other than 90, -90, 270 or
		// 180 still rotate the view but send no notification.
		rot+=Math.toRadians(degrees);
		view.putProperty(ViewOption.ROTATION,new Float(rot));
		view.getComponent().repaint();
		if (degrees == 90.0) {
			notifyView("View","Rotate90Right");
		} else if (degrees == -90.0 || degrees == 270.0) {
			notifyView("View","Rotate90Left");
		} else if (degrees == 180.0) {
			notifyView("View","Rotate180");
		}
	}
}
