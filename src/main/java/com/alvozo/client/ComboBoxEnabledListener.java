/*
 * Mirrors property changes onto a combo box by name: "enabled" switches whether it takes input and
 * "indexChanged" selects the given position, while any other name is ignored.
 */
package com.alvozo.client;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

class ComboBoxEnabledListener implements PropertyChangeListener
{

    JComboBox comboBox;

    public ComboBoxEnabledListener(JComboBox cb)
    {
	comboBox = cb;
    }

    /** Sets the enabled property and the selected index from the property change event. */
    public void propertyChange(PropertyChangeEvent evt)
    {
	// The new value must be a Boolean here and an Integer below, or the cast throws.
	if ( evt.getPropertyName().equals("enabled") ) {
	    Boolean enabled = (Boolean)evt.getNewValue();
	    comboBox.setEnabled(enabled.booleanValue());
	}
	else if ( evt.getPropertyName().equals("indexChanged") ) {
	    Integer newIndex = (Integer)evt.getNewValue();
	    comboBox.setSelectedIndex(newIndex.intValue());
	}
    }

}
