/*
 * Listens for property changes and hides the combo box's popup whenever the "enabled" property
 * changes, in either direction, so an open list does not stay on screen.
 */
package com.alvozo.client;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

class ComboPopupHider implements PropertyChangeListener {
    private final JComboBox comboBox;
    private final ZoomComboFactory factory;

    ComboPopupHider(ZoomComboFactory factory, JComboBox comboBox) {
        this.factory = factory;
        this.comboBox = comboBox;
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("enabled")) {
            comboBox.hidePopup();
        }
    }
}
