package com.alvozo.ui;

import com.alvozo.util.Utility;

import java.awt.Component;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * Configures JMenuItems. Constructs the appropriate type of menu item (check
 * box, or radio button) as requested presumably by the level above in the
 * component hierarchy.
 */
class SimpleMenuItemBuilder implements ComponentBuilder {

    /** Plain button */
    public static final int TYPE_PLAIN = 0;

    /** Check box */
    public static final int TYPE_CHECKBOX = 1;

    /** Radio button */
    public static final int TYPE_RADIO = 2;
    
    /** Defines the type of menu item to construct */
    int type;

    /**
     * Construct a SimpleMenuItemBuilder object
     * 
     * @param type
     *            determines the type of menu item to generate, one of
     *            TYPE_PLAIN, TYPE_CHECKBOX, or TYPE_RADIO
     */
    public SimpleMenuItemBuilder(int type) {
        this.type = type;
    }

    /**
     * Construct a configured menu item
     * 
     * @param context
     *            current JFrame context
     * @param actions
     *            menu and menu item actions
     * @param id
     *            menu item id
     * @return the constructed menu item
     */
    public Component buildComponent(Map context, Map actions, String id) {

        JMenuItem item = null;
        Object radioGroup = null;

        // Check to see if the menu item uses a small icon
        String imageName = GuiBuilder.fromContext(context).getString(
                "Command." + id + ".Image");

        // Get the menu item label
        String label = GuiBuilder.fromContext(context).getString(
                "Command." + id + ".Label");

        // Create the appropriate type
        switch (type) {

        case TYPE_PLAIN: {
            if (imageName != null) {
                item = new JMenuItem(label, Utility.getIcon(imageName));
            } else {
                item = new JMenuItem(label);
            }
            break;
        }

        case TYPE_CHECKBOX: {
            item = new JCheckBoxMenuItem(label);
            break;
        }

        case TYPE_RADIO: {
            item = new JRadioButtonMenuItem(label);
            break;
        }

        default: {
            throw new IllegalArgumentException("Unknown menu item type");
        }
        }

        // Assign the action
        String actionName = GuiBuilder.fromContext(context).getString(
                "Command." + id + ".Action");
        if (actionName == null)
            throw new MissingResourceException("Command " + id + " not found",
                    null, id);
        else
            item.setActionCommand(actionName);

        /*
         * Get the action (class implementing the ActionListener interface)
         * sitting at the action name specified in the resource specifications
         */
        Action action = (Action) (actions.get(actionName));

        if (action != null) {

            // Add the action to the menu item
            item.addActionListener(action);

            /*
             * Responds if the action changes (if action becomes unavailable, the
             * menu item should inform the user that it is not available by
             * ghosting)
             */
            action.addPropertyChangeListener(new MenuItemBinding(item, null));

            item.setEnabled(action.isEnabled());

        } else {

            // Do deferred binding
            ((GuiBuilder) context.get("GUIBuilder")).actionBinder.bind(
            		actionName, item, new MenuItemBinding(item, null));

            item.setEnabled(false);

        }

        return item;
    }

}
