package com.alvozo.ui;

import java.awt.Component;
import java.util.Map;

import javax.swing.JPopupMenu;

/**
 * Class for building a popup menu.
 */
class PopupMenuBuilder implements ComponentBuilder {

    /** Delegate builder for popup menu component objects */
    ComponentBuilder delegate;

    /**
     * Constructor
     * 
     * @param delegate
     *            builder for popup menu components (menu items, etc.)
     */
    public PopupMenuBuilder(ComponentBuilder delegate) {
        this.delegate = delegate;
    }

    /**
     * Construct popup menu
     * 
     * @param context
     *            current JFrame context
     * @param actions
     *            menu and menu item actions
     * @param id
     *            popup menu id
     * @return the configured popup menu
     */
    public Component buildComponent(Map context, Map actions, String id) {

        // Create the popup menu
        JPopupMenu popupMenu = new JPopupMenu();

        // Get the ids of the popup menu entries
        String[] popupResources = GuiBuilder.splitList(GuiBuilder.fromContext(
                context).getString("PopupMenu." + id));
        
        // Iterate over the entry ids
        for (int i = 0; i < popupResources.length; i++) {

            // If separator encountered, add separator
            if (popupResources[i].equals("-")) {
                popupMenu.addSeparator();

                // Otherwise construct and add the menu item
            } else {
                popupMenu.add(delegate.buildComponent(context, actions,
                        popupResources[i]));
            }
        }

        popupMenu.addKeyListener(new MenuShortcutListener(context));

        return popupMenu;

    }
    
}
