package com.alvozo.ui;

import com.alvozo.util.Utility;

import java.awt.Component;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.SwingConstants;

/**
 * Simple menu builder
 */
class SimpleMenuBuilder implements ComponentBuilder {

    /** Delegate builder for components of the menu */
    ComponentBuilder delegate;

    /**
     * Constructor
     * 
     * @param delegate
     *            builder for sub-components of the menu
     */
    public SimpleMenuBuilder(ComponentBuilder delegate) {
        this.delegate = delegate;
    }

    /**
     * Construct and configure the menu
     * 
     * @param context
     *            current JFrame context
     * @param actions
     *            menu and menu item actions
     * @param id
     *            menu id
     * @return the constructed menu
     */
    public Component buildComponent(Map context, Map actions, String id) {

        // Create the menu
        String label = GuiBuilder.fromContext(context).getString(
                "Menu." + id + ".Label");
        JMenu menu = new JMenu(label);

        // If any, set an image
        String image = GuiBuilder.fromContext(context).getString(
                "Menu." + id + ".Image");
        if (image != null) {
            menu.setHorizontalTextPosition(SwingConstants.RIGHT);
            menu.setIcon(Utility.getIcon(image));
        }

        String[] resources = GuiBuilder.splitList(GuiBuilder.fromContext(
                context).getString("Menu." + id));

        // Add each resource to the menu
        for (int i = 0; i < resources.length; i++) {

            // If a separator ...
            if (resources[i].equals("-")) {
                menu.addSeparator();

            } else {

                // Add the menu item to the menu
                menu.add(delegate.buildComponent(context, actions,
                        resources[i]));
            }
        }

        menu.addKeyListener(new MenuShortcutListener(context));
        
        return menu;
    }

}
