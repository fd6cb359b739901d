package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Prevents a JCheckBoxMenuItem from remaining selected when used with an
 * action listener.
 */
class CheckBoxDeselectListener implements ActionListener {

    /** Reference to the enclosing MenuItemBuilder object */
    @SuppressWarnings("unused")
    private final MenuItemBuilder owner;

    CheckBoxDeselectListener(MenuItemBuilder owner) {
        this.owner = owner;
    }

    /* Unselect the JCheckBoxMenuItem that fired */
    public void actionPerformed(ActionEvent evt) {
        ((JCheckBoxMenuItem) evt.getSource()).setSelected(false);
    }

}
