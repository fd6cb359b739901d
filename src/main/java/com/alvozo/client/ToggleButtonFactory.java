/*
 * Builds a fixed 25 by 25 toggle button for a command, reading its resource strings through the
 * GuiBuilder in the context map, and wires it to a PropertyToggleAction. When that action is in
 * the actions map, the button fires it and mirrors its enabled and selected state through a
 * ToggleButtonListener, and the action also listens to the context's MarkupManager if one is
 * present. Otherwise binding is left to the builder's actionBinder, and the button starts
 * disabled.
 */
package com.alvozo.client;

import com.alvozo.markup.SelectionPropertyBridge;
import com.alvozo.ui.ComponentBuilder;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.util.Utility;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.JToggleButton;

class ToggleButtonFactory implements ComponentBuilder {
    public Component buildComponent(Map context, Map actions, String command) {
        String actionName;
        PropertyToggleAction toggleAction;
        JToggleButton button = new JToggleButton();
        button.setMaximumSize(new Dimension(25, 25));
        button.setPreferredSize(new Dimension(25, 25));
        button.setMinimumSize(new Dimension(25, 25));
        // Keys follow Command.<command>.TipText, .Image and .Action; a null image entry leaves the
        // button without an icon.
        button.setToolTipText(GuiBuilder.fromContext(context).getString("Command." + command + ".TipText"));
        String imageName = GuiBuilder.fromContext (context).getString ("Command." + command + ".Image");
        if (imageName != null) {
            button.setIcon(Utility.getIcon(imageName));
        }
        // Only the action name is mandatory; without it, a MissingResourceException naming the
        // command is thrown.
        actionName = GuiBuilder.fromContext(context).getString("Command." + command + ".Action");
        if (actionName == null) {
            throw new MissingResourceException("Command " + command + " not found", null, command);
        }
        button.setActionCommand(actionName);
        // The actions map is keyed by the resolved action name, not the command; a value of
        // another type fails this cast with ClassCastException.
        toggleAction = (PropertyToggleAction)actions.get(actionName);
        if (toggleAction != null) {
            SelectionPropertyBridge markupManager;
            button.addActionListener(toggleAction);
            markupManager = (SelectionPropertyBridge) context.get("MarkupManager");
            if (markupManager != null) {
                markupManager.addPropertyChangeListener(toggleAction);
            }
            toggleAction.addPropertyChangeListener(new ToggleButtonListener(button));
            // Seeds the enabled state now, because the listener reacts only to later changes.
            button.setEnabled(toggleAction.isEnabled());
        } else {
            ((GuiBuilder) context.get("GUIBuilder")).actionBinder.bind(actionName, button, new ToggleButtonListener(button), (SelectionPropertyBridge) context.get("MarkupManager"));
            // Starts disabled; enabling it is left to whatever the binder connects.
            button.setEnabled(false);
        }
        
        return button;
    }
}
