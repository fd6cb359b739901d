package com.alvozo.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenu;

/**
 * Listen for the "enabled" property of a JMenu object. Close and deselect the
 * JMenu when that property changes.
 */
class MenuEnabledListener implements PropertyChangeListener {

    /** Reference to the JMenu being watched */
    private final JMenu menu;

    /** Reference to the enclosing MenuBuilder object */
    @SuppressWarnings("unused")
    private final MenuBuilder owner;

    MenuEnabledListener(MenuBuilder owner, JMenu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    /*
     * When the enabled state changes, hide the popup and deselect the JMenu
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("enabled")) {
            menu.setPopupMenuVisible(false);
            menu.setSelected(false);
        }
    }

}
