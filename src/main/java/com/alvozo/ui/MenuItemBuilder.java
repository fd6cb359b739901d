package com.alvozo.ui;

import com.alvozo.util.Utility;

import java.awt.Component;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * Configures JMenuItems. Constructs the appropriate type of menu item (check
 * box, or radio button) as requested presumably by the level above in the
 * component hierarchy.
 */
class MenuItemBuilder implements ComponentBuilder {

    /** Plain button */
    public static final int TYPE_PLAIN = 0;

    /** Check box */
    public static final int TYPE_CHECKBOX = 1;

    /** Radio button */
    public static final int TYPE_RADIO = 2;

    /** Check box which has an icon at the same time */
    public static final int TYPE_CHECKBOX_WITH_ICON = 3;

    /** Defines the type of menu item to construct */
    int type;

    /**
     * Construct a MenuItemBuilder object
     * 
     * @param type
     *            determines the type of menu item to generate, one of
     *            TYPE_PLAIN, TYPE_CHECKBOX, TYPE_RADIO or
     *            TYPE_CHECKBOX_WITH_ICON
     */
    public MenuItemBuilder(int type) {

        this.type = type;

        /*
         * On Windows 2000, plain menu items are built as check box items
         * with icons
         */
        StringTokenizer tokenizer = new StringTokenizer(System
               .getProperty("os.name"), " ");
        if (type == TYPE_PLAIN && tokenizer != null
                && tokenizer.nextToken().equals("Windows")
                && tokenizer.nextToken().equals("2000")) {
            this.type = TYPE_CHECKBOX_WITH_ICON;
        }

    }

    /**
     * Construct menu item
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

        // Check to see if the menu item uses a small icon
        JMenuItem item;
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

        case TYPE_CHECKBOX_WITH_ICON: {

            // Use icons when possible
            if (imageName != null) {
                item = new JCheckBoxMenuItem(label, Utility
                       .getIcon(imageName));
            } else {
                item = new JCheckBoxMenuItem(label);
            }

            // Add the listener to deselect the check box upon firing
            item.addActionListener(new CheckBoxDeselectListener(this));
            break;
        }

        default: {
            throw new IllegalArgumentException("Unknown menu item type");
        }
        }

        // Assign mnemonic, if any
        String mnemonic = GuiBuilder.fromContext(context).getString(
                "Command." + id + ".Mnemonic");
        if (mnemonic != null)
            item.setMnemonic(mnemonic.charAt(0));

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
            action.addPropertyChangeListener(new MenuItemBinding(item,
                    (JMenu) context.get("menu")));

            item.setEnabled(action.isEnabled());

        } else {

            ((GuiBuilder) context.get("GUIBuilder")).actionBinder.bind(
                    actionName, item, new MenuItemBinding(item,
                            (JMenu) context.get("menu")));

            item.setEnabled(false);

        }

        // Get the shortcut key, if any is supposed to exist
        String keyName = GuiBuilder.fromContext(context).getString(
                "Command." + id + ".ShortCut");
        if (keyName != null) {

            // Get the shortcut to simulate when triggered
            KeyStroke keyAccelerator = Utility.parseKeyStroke(keyName);

            // Set the menu item shortcut
            item.setAccelerator(keyAccelerator);

            // Bind the menu action to the shortcut
            ((GuiBuilder) context.get("GUIBuilder")).keyBindings.registerShortCut(id,
                    keyAccelerator, actionName, 0);
        }

        // Get the shortcut2 key, if any is supposed to exist
        String key2Name = GuiBuilder.fromContext(context).getString(
                "Command." + id + ".ShortCut2");
        if (key2Name != null) {

            // Get the shortcut to simulate when triggered
            KeyStroke keyAccelerator2 = Utility.parseKeyStroke(key2Name);

            // Bind the shortcut to the action
            ((GuiBuilder) context.get("GUIBuilder")).keyBindings.registerShortCut(id
                   + "2", keyAccelerator2, actionName, 2);
        }

        return item;
    }
}
