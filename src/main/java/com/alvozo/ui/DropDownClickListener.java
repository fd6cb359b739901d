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
		long diff = now.getTime()-owner.getTimestamp();

		if (owner.getToggle().isEnabled() && diff>500){
			Point screenLoc;
			screenLoc=owner.getMainButton().getLocation();
			if (owner.getOrientation()==1){
				screenLoc.setLocation(
					screenLoc.getX(),
					screenLoc.getY()+owner.getToggle().getHeight());
			}
			if (owner.getOrientation()==0){
				screenLoc.setLocation(
					screenLoc.getX()-owner.getMainButton().getWidth(),
					screenLoc.getY()+owner.getMainButton().getHeight());
			}
			owner.getPopupMenu().show(
				owner.getToggle(),
				(int)screenLoc.getX(),
				(int)screenLoc.getY());
		}
		else
			owner.getToggle().setSelected(false);
	}

	private DropDownClickListener(PopupToolBar _owner) {
		
		owner = _owner;
	}

     DropDownClickListener(PopupToolBar popupToolBar, AccessMarker marker) {
    	 this(popupToolBar);
     }

}
