/*
 * Opens the strip's popup menu when its drop-down toggle is clicked, placing it by the strip's
 * orientation.
 */
package com.alvozo.ui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

class DropDownClickListener implements ActionListener {
	
	private final PopupToolBar owner;

	// listen to a drop-down click
	public void actionPerformed(ActionEvent event){
		
		Date now = new Date();
		long diff = now.getTime()-PopupToolBar.getTimestamp(owner);

		// Clicks within 500 ms of the strip's timestamp, or while the toggle is disabled, only
		// deselect the toggle.
		if (PopupToolBar.getToggle(owner).isEnabled() && diff>500){
			Point screenLoc;
			screenLoc=PopupToolBar.getMainButton(owner).getLocation();
			if (owner.getOrientation()==1){
				screenLoc.setLocation(
					screenLoc.getX(),
					screenLoc.getY()+PopupToolBar.getToggle(owner).getHeight());
			}
			// Shifts left by the main button's width and down by its height: a 25x25 button at
			// (50,10) gives (25,35).
			if (owner.getOrientation()==0){
				screenLoc.setLocation(
					screenLoc.getX()-PopupToolBar.getMainButton(owner).getWidth(),
					screenLoc.getY()+PopupToolBar.getMainButton(owner).getHeight());
			}
			PopupToolBar.getPopupMenu(owner).show(
				PopupToolBar.getToggle(owner),
				(int)screenLoc.getX(),
				(int)screenLoc.getY());
		}
		else
			PopupToolBar.getToggle(owner).setSelected(false);
	}

	private DropDownClickListener(PopupToolBar _owner) {
		
		owner = _owner;
	}

     DropDownClickListener(PopupToolBar popupToolBar, AccessMarker marker) {
    	 this(popupToolBar);
     }

}
