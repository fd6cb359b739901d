/*
 * Mirrors property changes onto a ValueToggleButton: "enabled" and "active" set its enabled and
 * selected states directly, and "stateChanged" selects it when the new Integer equals its own
 * value.
 */
package com.alvozo.client;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ToggleStateListener implements PropertyChangeListener
{

    ValueToggleButton target;

    public ToggleStateListener(ValueToggleButton t)
    {
	target = t;
    }

    /** Sets the check box state from the property. */
    public void propertyChange(PropertyChangeEvent evt)
    {
	if ( evt.getPropertyName().equals("enabled") ) {
	    Boolean enabled = (Boolean)evt.getNewValue();
	    target.setEnabled(enabled.booleanValue());
	}
	else if ( evt.getPropertyName().equals("active") ) {
	    Boolean selected = (Boolean)evt.getNewValue();
	    target.setSelected(selected.booleanValue());
	}
	else if ( evt.getPropertyName().equals("stateChanged") ) {
	    Integer newState = (Integer)evt.getNewValue();
	    // A button with value 2 is selected by state 2, while state 3 leaves its selection
	    // unchanged.
	    if ( newState.intValue() == target.getValue() ) {
		target.setSelected(true);
	    }
	}
    }


}
