package com.alvozo.client;

import com.alvozo.ui.ViewContext;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

/**
* Handles combo box selections for String items
*/
class StringComboListener extends ItemComboListener {
	
	/**
	* Construct a StringComboListener.
	* @param prop the name of the property to monitor.
	*/
	public StringComboListener(String prop, ViewContext vc) {
		super(prop,vc);
	}

	/**
	* Handles the event of the change of combo box selection.
	* @param event the action event that has occurred.
	*/
	public void actionPerformed(ActionEvent event) {
		JComboBox jcb = (JComboBox)event.getSource();
		Object obj = jcb.getSelectedItem();
		//
		// check that object is not null then see if it is the same as
		// the one selected
		//
		if (obj != null) {
			//
			// if obj is an empty string and has never been set
			// don't set anything
			//
			if (obj.equals("")) {
				if (value == null) {
					return;
				}
			}
			String selectedString = (String)obj;
			if (!selectedString.equals(value)) {
				//
				// new item - set value in property set
				//
				value = selectedString;
				propertySet.setProperty(propertyName,value);
			}
		}
		super.focusView(viewPanelManager,activeViewPanel);
	}
}
