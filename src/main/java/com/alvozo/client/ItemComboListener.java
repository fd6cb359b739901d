package com.alvozo.client;

import com.alvozo.ui.ViewContext;
import com.alvozo.util.PropertySet;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

/**
* Handles combo box selections for properties that have any non-null
* value that is meaningful, ie not an index value.
*/

class ItemComboListener extends ViewPanelAction
           implements PropertyChangeListener {
	protected String propertyName;
	protected PropertySet propertySet;
	protected Object value;
	
	/**
	* Constructs an ItemComboListener.
	* @param prop the name of the property to monitor.
	* @param vc view the view context
	*/
	public ItemComboListener(String prop, ViewContext vc) {
		super(vc,null);
		propertyName = prop;
		setEnabled(false);
	}
	
	/**
	* Handles property change events for both the property set and its
	* properties. If the active view changes, this listener is registered
	* with the new view's properties so that the combo box can be updated
	* if a property changes.
	* 
	* If the property set changes, the new property set is monitored
	* with the value updated to the corresponding value, unless
	* the property does not exist or has CONFLICT as its value, in which
	* case the value is set to null. This action is enabled only if the
	* property exists.
	*/
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals(propertyName)) {
			//
			// if the property has changed update this object data
			// and notify listeners
			//
			value = e.getNewValue();
			firePropertyChange("itemChanged",null,value);
		} else if (e.getPropertyName().equals("propertySetChanged")) {
			//
			// new property set - set value to null and disable this
			// action then if new property has a value enable this
			// action and set selection
			//
			value = null;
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
						value = obj;
					}
					setEnabled(true);
				}
			}
			firePropertyChange("itemChanged",null,value);
		}
	}
	
	/**
	* Handles the event of the change of combo box selection.
	* @param e the action event that has occurred.
	*/
	public void actionPerformed(ActionEvent e) {
			JComboBox jcb = (JComboBox)e.getSource();
			Object item = jcb.getSelectedItem();
			//
			// check that item is not null then see if it is the
			// same as the one selected
			//
			if (item != null && !item.equals(value)) {
				//
				// new item - set value in property set
				//
				value = item;
				propertySet.setProperty(propertyName,value);
			}
	}
}
