package com.alvozo.ui;

import com.alvozo.util.Utility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * Configures JButton and JToggleButton components.
 */
class ButtonBuilder implements ComponentBuilder {

    /** Create a JButton */
    public static final int TYPE_BUTTON = 0;

    /** Create a JToggleButton */
    public static final int TYPE_TOGGLE = 1;

    /** Button type being constructed */
    int type;

    /**
     * Constructor
     * 
     * @param type
     *            button type, either TYPE_BUTTON or TYPE_TOGGLE
     */
    public ButtonBuilder(int type) {
        this.type = type;
    }

    /**
     * Construct button
     * 
     * @param context
     *            current JFrame context
     * @param actions
     *            menu and menu item actions
     * @param id
     *            button id
     * @return the configured button
     */
    public Component buildComponent(Map context, Map actions, String id) {

        // Construct the button of the requested type
        AbstractButton button = null;
        switch (type) {

        case TYPE_BUTTON:
            button = new JButton();
            break;
        case TYPE_TOGGLE:
            button = new JToggleButton();
            break;
        }

        // Give the button the tool bar button size
        Dimension dimen = GuiBuilder.fromContext(context).getToolBarButtonSize(
                context);
        button.setMaximumSize(dimen);
        button.setPreferredSize(dimen);
        button.setMinimumSize(dimen);

        button.setMargin(new Insets(1, 1, 1, 1));

        // Set button tool tip text
        button.setToolTipText(GuiBuilder.fromContext(context).getString(
                "Command." + id + ".TipText"));

        // Set button image
        String imageName = GuiBuilder.fromContext(context).getString(
                "Command." + id + ".Image");
        if (imageName != null) {
            button.setIcon(Utility.getIcon(imageName));
        }

        /*
         * If the button has no action name in the resources, then throw an
         * exception
         */
        String actionName = GuiBuilder.fromContext(context).getString(
                "Command." + id + ".Action");
        if (actionName == null)
            throw new MissingResourceException("Command " + id + " not found",
                    null, id);
        else
        	button.setActionCommand(actionName);

        /*
         * Get the action (class implementing the ActionListener interface)
         * sitting at the action name specified in the resource specifications
         */
        Action action = (Action) (actions.get(actionName));
        
        if (action != null) {

            // Add the action to the button
            button.addActionListener(action);

            /*
             * Responds if the action changes (if action becomes unavailable, the
             * button should inform the user that it is not available by
             * ghosting)
             */
            action.addPropertyChangeListener(new ButtonStateSync(button));

            button.setEnabled(action.isEnabled());

        } else {

            // Do deferred binding
            ((GuiBuilder) context.get("GUIBuilder")).actionBinder.bind(
            		actionName, button, new ButtonStateSync(button));

            button.setEnabled(false);

        }

        // Get the potential key accelerator
        String keyName = GuiBuilder.fromContext(context).getString(
                "Command." + id + ".ShortCut");
        if (keyName != null) {

            // Convert to internal format
            KeyStroke keyAccelerator = Utility.parseKeyStroke(keyName);

            // Bind key to button action
            ((GuiBuilder) context.get("GUIBuilder")).keyBindings.registerShortCut(id,
                    keyAccelerator, actionName, 1);

        }

        return button;
    }

}
