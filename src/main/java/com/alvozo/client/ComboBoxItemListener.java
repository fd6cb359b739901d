/*
 * Mirrors property changes onto a combo box by name: "enabled" switches input on or off, and
 * "itemChanged" selects the given item, first inserting it at the top of a non-editable list when
 * absent.
 */
package com.alvozo.client;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

class ComboBoxItemListener implements PropertyChangeListener
{

    JComboBox comboBox;

    public ComboBoxItemListener(JComboBox cb)
    {
	comboBox = cb;
    }

    /** Sets the enabled property and the selected item from the property change event. */
    public void propertyChange(PropertyChangeEvent evt)
    {
	if ( evt.getPropertyName().equals("enabled") ) {
	    Boolean enabled = (Boolean)evt.getNewValue();
	    comboBox.setEnabled(enabled.booleanValue());
	}
	else if ( evt.getPropertyName().equals("itemChanged") ) {
	    Object newItem = evt.getNewValue();
            
 // Make sure item is in list
            if ( !comboBox.isEditable() ) {
                if ( newItem != null ) {
                    boolean found = false;
                    for ( int i = 0; i < comboBox.getItemCount(); i++ ) {
                        // The match uses equals, so an Integer 12 finds a listed 12 instead of
                        // adding a duplicate.
                        if ( comboBox.getItemAt(i).equals(newItem) ) {
                            found = true;
                            break;
                        }
                    }
                    if ( !found ) comboBox.insertItemAt(newItem, 0);
                }
            }

            comboBox.setSelectedItem(newItem);
	}
    }
    
}
