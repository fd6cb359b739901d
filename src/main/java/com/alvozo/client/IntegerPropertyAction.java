package com.alvozo.client;

import com.alvozo.ui.ViewContext;
import com.alvozo.util.PropertySet;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
* Handles the toggle buttons of properties that have an integer value,
* each button standing for one value (the fill style).
*/
class IntegerPropertyAction extends ViewPanelAction implements PropertyChangeListener {
	private String propertyName;
	private PropertySet propertySet;
	private Integer value;

	/**
	* Constructs an IntegerPropertyAction.
	* @param prop the name of the property to monitor.
	* @param vc view the view context
	*/
	public IntegerPropertyAction(String prop, ViewContext vc) {
		super(vc,null);
		propertyName = prop;
		setEnabled(false);
	}

	/**
	* Follows the property in the active property set, and a new property
	* set, and tells the buttons which value is set.
	*/
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals(propertyName)) {
			value = (Integer)e.getNewValue();
			firePropertyChange("stateChanged",null,value);
		} else if (e.getPropertyName().equals("propertySetChanged")) {
			value = new Integer(-1);
			setEnabled(false);
			if (propertySet != null) {
				propertySet.removePropertyChangeListener(this);
			}
			propertySet = (PropertySet)e.getNewValue();
			if (propertySet != null) {
				propertySet.addPropertyChangeListener(this);
				Object obj = propertySet.getProperty(propertyName);
				if (obj != null) {
					if (obj != PropertySet.CONFLICT) {
						value = (Integer)obj;
					}
					setEnabled(true);
				}
			}
			firePropertyChange("stateChanged",null,value);
		}
	}

	/**
	* Sets the property to the value of the button pressed.
	* @param e the action event that has occurred.
	*/
	public void actionPerformed(ActionEvent e) {
		Integer in = new Integer(((ValueToggleButton)e.getSource()).getValue());
		if (!in.equals(value) && propertySet != null) {
			value = in;
			propertySet.setProperty(propertyName,value);
		}
	}
}
