/*
 * Keeps a toggle button in step with an action's property changes. The enabled property sets
 * whether the button can be clicked, both active and stateChanged set whether it is selected, and
 * other properties are ignored.
 */
package com.alvozo.client;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JToggleButton;

class ToggleButtonListener implements PropertyChangeListener {
    JToggleButton button;

    public ToggleButtonListener(JToggleButton button) {
        this.button = button;
    }

    /**
     * Each handled property must carry a Boolean; a null new value fails on unboxing with a
     * NullPointerException.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("enabled")) {
            Boolean newStatus = (Boolean)evt.getNewValue();
            button.setEnabled(newStatus);
        } else if (evt.getPropertyName().equals("active")) {
            Boolean newStatus = (Boolean) evt.getNewValue();
            button.setSelected(newStatus);
        } else if (evt.getPropertyName().equals("stateChanged")) {
            Boolean newStatus = (Boolean) evt.getNewValue();
            button.setSelected(newStatus);
        }
    }
}
