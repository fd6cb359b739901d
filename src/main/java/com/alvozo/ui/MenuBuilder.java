package com.alvozo.ui;

import com.alvozo.util.Utility;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.SwingConstants;

/**
 * Builder for menus.
 */
class MenuBuilder implements ComponentBuilder {

    /** Builder resources, not used while building */
    GuiBuilder resources;

    /** Delegate builder for components of the menu */
    ComponentBuilder delegate;

    /**
     * Constructor
     * 
     * @param resources
     *            builder resources, not used while building
     * @param delegate
     *            builder for sub-components of the menu
     */
    public MenuBuilder(GuiBuilder resources, ComponentBuilder delegate) {
        this.resources = resources;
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

        // Assign mnemonic, if any
        String mnemonic = GuiBuilder.fromContext(context).getString(
                "Menu." + id + ".Mnemonic");
        if (mnemonic != null) {
            menu.setMnemonic(mnemonic.charAt(0));
        }

        String[] resources = GuiBuilder.splitList(GuiBuilder.fromContext(
                context).getString("Menu." + id));

        // Clone the context
        Map menuContext = new Hashtable(context);

        // so the menu items can find their parent
        menuContext.put("menu", menu);

        // Add each resource to the menu
        for (int i = 0; i < resources.length; i++) {

            // If a separator ...
            if (resources[i].equals("-")) {
                menu.addSeparator();

            } else {

                // Add the menu item to the menu
                menu.add(delegate.buildComponent(menuContext, actions,
                        resources[i]));
            }
        }

        menu.addPropertyChangeListener(new MenuEnabledListener(this, menu));
        menu.addKeyListener(new MenuShortcutListener(menuContext));

        return menu;
    }

}
