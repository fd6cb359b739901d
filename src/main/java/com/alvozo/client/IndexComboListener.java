package com.alvozo.client;

import com.alvozo.ui.ViewContext;
import com.alvozo.util.PropertySet;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

/**
* Handles combo box selections for properties that have an integer value
* designating one of the list items.
*/
class IndexComboListener extends ViewPanelAction implements PropertyChangeListener {
	private String propertyName;
	private PropertySet propertySet;
	private Integer index;
	
	/**
	* Constructs an IndexComboListener.
	* @param prop the name of the property to monitor.
	* @param vc view the view context
	*/
	public IndexComboListener(String prop, ViewContext vc) {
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
	* If the property set changes, the combo box index is discarded
	* and may be recalculated if the property still exists with a
	* different value. If the property set is null, corresponding to no
	* active view, or the property no longer exists in the property set,
	* the combo box item is deselected.
	*/
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals(propertyName)) {
			//
			// if the property has changed update this object
			// and notify listeners
			//
			index = (Integer)e.getNewValue();
			firePropertyChange("indexChanged",null,index);
		} else if (e.getPropertyName().equals("propertySetChanged")) {
			//
			// new property set - set index to -1 and disable this
			// action then if new property has a value enable this
			// action and set selection
			//
			index = new Integer(-1);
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
						index = (Integer)obj;
					}
					if (index.intValue() != -1) {
						setEnabled(true);
					}
				}
			}
			firePropertyChange("indexChanged",null,index);
		}
	}
	
	/**
	* Handles the event of the change of index.
	* @param e the action event that has occurred.
	*/
	public void actionPerformed(ActionEvent e) {
		Integer in = getSelectedValue(e);
		//
		// must not be -1
		//
		if (in.intValue() == -1) { return; }
		//  check if anything has changed
		if (!in.equals(index)) {
			//
			// new selection - set new index
			//
			index = in;
			propertySet.setProperty(propertyName,index);
		}
	}

	/** The value the event's control selected: the combo box's index. */
	Integer getSelectedValue(ActionEvent e) {
		return new Integer(((JComboBox)e.getSource()).getSelectedIndex());
	}
}
