package com.alvozo.client;

import com.alvozo.ui.ViewContext;
import java.awt.event.ActionEvent;

/**
* Handles the toggle buttons of properties that have an integer value,
* each button standing for one value (the fill style).
*/
class IntegerPropertyAction extends IndexComboListener {
	/**
	* Constructs an IntegerPropertyAction.
	* @param prop the name of the property to monitor.
	* @param vc view the view context
	*/
	public IntegerPropertyAction(String prop, ViewContext vc) {
		super(prop,vc);
	}

	/** The buttons follow the value as "stateChanged". */
	protected void firePropertyChange(String name, Object oldValue, Object newValue) {
		super.firePropertyChange(name.equals("indexChanged") ? "stateChanged" : name, oldValue, newValue);
	}

	/** The value of the button pressed. */
	Integer getSelectedValue(ActionEvent e) {
		return new Integer(((ValueToggleButton)e.getSource()).getValue());
	}
}
