package com.alvozo.client;

import com.alvozo.ui.ViewContext;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

/**
* Handles combo box selections for Minimum Valurs combo items
*/
class MinimumValueComboListener extends ItemComboListener {
	
	/**
	* Construct a MinimumValueComboListener.
	* @param prop the name of the property to monitor.
	*/
	public MinimumValueComboListener(String prop, ViewContext vc) {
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
			// only value is integer either as new integer or
			// as string that can be made into an integer
			// obj must not be null
			// if obj is an empty string and has never been set
			// don't set anything
			//
		if (obj != null) {
			if (obj.equals("")) {
				if (value == null) {
					return;
				}
			}
			Integer intVal;
			if (obj instanceof String) {
				try {
					intVal = new Integer((String)obj);
					if (intVal.intValue() < 10) {
						intVal = new Integer(10);
					}
				} catch (NumberFormatException e) {
					intVal = new Integer(10);
				}
				jcb.setSelectedItem(intVal);
			} else {
				intVal = (Integer)obj;
			}
			if (!intVal.equals(value)) {
				//
				// new item - set value in property set
				//
				value = intVal;
				propertySet.setProperty(propertyName,value);
			}
		}
		super.focusView(viewPanelManager,activeViewPanel);
	}
}
