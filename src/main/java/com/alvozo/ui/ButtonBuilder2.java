/*
 * Builds one tool button for a drop-down strip from the configuration keys Command.<id>.Image,
 * .Label, .TipText and .Action. It wraps the button in a ToolMenuItem tied to the strip stored in
 * the context under DropDownButton. The constructor's type chooses a plain JButton or a
 * JToggleButton. If the named action is already in the action table, the button is wired to it at
 * once; otherwise the GuiBuilder's actionBinder receives the binding and the button starts
 * disabled.
 */
package com.alvozo.ui;

import com.alvozo.util.Utility;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

class ButtonBuilder2 implements ComponentBuilder {
    public final static int JBUTTON = 0;
    public final static int JTOGGLE = 1;
    /**
     * Must be JBUTTON or JTOGGLE, the only values the switch below handles.
     */
    int type;

    public ButtonBuilder2(int _type) {
        super();
        type = _type;
    }

    public Component buildComponent(Map context, Map actions, String id) {
        AbstractButton button = null;
        ImageIcon a_icon = null;
        String imageFilename = null;
        String tipText = null;
        String label = null;
        // For id open the keys read are Command.open.Image, Command.open.Label and
        // Command.open.TipText; a null image name leaves the button without an icon.
        imageFilename = GuiBuilder.fromContext(context).getString("Command." +
                id + ".Image");

        if (imageFilename != null)
            a_icon = Utility.getIcon(imageFilename);

        label = GuiBuilder.fromContext(context).getString("Command." + id +
                ".Label");
        tipText = GuiBuilder.fromContext(context).getString("Command." + id +
                ".TipText");

        //------------------------------------------------------------------------------
        //get parameters from context
        //------------------------------------------------------------------------------
        PopupToolBar topLevelDropdownBtn = (PopupToolBar) context
                .get("DropDownButton");

        button = null;

        switch (type) {
        case JBUTTON:
            button = new JButton();

            break;

        case JTOGGLE:
            button = new JToggleButton();

            break;
        }

        // Every strip button gets the same size, fixed as minimum, preferred and maximum so
        // layouts cannot stretch it.
        Dimension size = GuiBuilder.fromContext(context)
                               .getToolBarButtonSize(context);
        button.setMaximumSize(size);
        button.setMinimumSize(size);
        button.setPreferredSize(size);

        if (a_icon != null)
            button.setIcon(a_icon);

        if (tipText != null)
            button.setToolTipText(tipText);

        String commandName = GuiBuilder.fromContext(context).getString(
                "Command." + id + ".Action");
        // The .Action key is the one required entry; without it the build fails with
        // MissingResourceException.
        if (commandName == null)
        	throw new MissingResourceException("Command " + id + " not found", null, id);
        
        button.setActionCommand(commandName);

        Action action = (Action) actions.get(commandName);

        // Routes clicks to the action, registers a ButtonStateSync for the action's property
        // changes, and copies the current enabled flag.
        if (action != null) {
            button.addActionListener(action);
            action.addPropertyChangeListener(new ButtonStateSync(button));
            button.setEnabled(action.isEnabled());
        } else {
            // No registered action yet: the binder receives the command name, the button and its
            // sync listener, and the button stays disabled for now.
            GuiBuilder builder = (GuiBuilder) context.get("GUIBuilder");
            builder.actionBinder.bind(commandName, button,
                new ButtonStateSync(button));
            button.setEnabled(false);
        }

        // Label and icon go to the menu entry and the button becomes its target, which
        // ButtonStripBuilder later reads through getTarget.
        ToolMenuItem item = new ToolMenuItem(label, a_icon,
                topLevelDropdownBtn, button);
        item.setName(id);

        return item;
    }
}
