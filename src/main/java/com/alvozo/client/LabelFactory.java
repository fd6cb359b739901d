/*
 * Creates an initially empty label for a command; a PageLabelListener then sets its text and
 * enabled state from property changes.
 */
package com.alvozo.client;

import com.alvozo.ui.ComponentBuilder;
import com.alvozo.ui.GuiBuilder;

import java.awt.Component;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JLabel;

class LabelFactory implements ComponentBuilder {
    GuiBuilder commands;

    public LabelFactory(GuiBuilder commands) {
        this.commands = commands;
    }

    public Component buildComponent(Map context, Map actions, String command) {
        Action action;
        JLabel label = new JLabel("");
        action = (Action) actions.get(command);
        // With an existing action, the label is centred and listens to that action directly.
        // Otherwise the command, label and listener go to the builder's actionBinder, and the
        // label keeps its default alignment.
        if (action != null) {
            label.setHorizontalAlignment(JLabel.CENTER);
            action.addPropertyChangeListener(new PageLabelListener(commands, label));
        } else {
            commands.actionBinder.bind(command, label, new PageLabelListener(commands, label));
        }
        return label;
    }
}
