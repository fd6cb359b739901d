/*
 * Builds a non-floating tool bar of three toggle buttons, None, Solid and Translucent, carrying
 * values 0, 1 and 2 and sharing one action command read from "Command.<id>.Action". If the actions
 * map holds an IntegerPropertyAction for that command, every button is wired to it and kept in
 * step through its own ToggleStateListener. Otherwise each button is handed to the GuiBuilder's
 * actionBinder and starts disabled.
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

import javax.swing.ButtonGroup;
import javax.swing.JToolBar;

class ToolBarBuilder
    implements ComponentBuilder
{

    ToolBarBuilder()
    {
    }

    public Component buildComponent(final Map context, Map actions, String id)
    {
        final GuiBuilder guiBuilder = (GuiBuilder)context.get("GUIBuilder");
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // The ButtonGroup lets at most one of the three buttons be selected at a time.
        ButtonGroup group = new ButtonGroup();
        ValueToggleButton none = createRadioButton(id, "None", 0, guiBuilder);
        group.add(none);
        ValueToggleButton solid = createRadioButton(id, "Solid", 1, guiBuilder);
        group.add(solid);
        ValueToggleButton transparent = createRadioButton(id, "Translucent", 2, guiBuilder);
        group.add(transparent);
        toolBar.add(none);
        toolBar.add(solid);
        toolBar.add(transparent);
        String action = GuiBuilder.fromContext(context).getString((new StringBuffer()).append("Command.").append(id).append(".Action").toString());
        // The Action string is required; without it the buttons already built are discarded and
        // MissingResourceException is thrown.
        if(action == null)
            throw new MissingResourceException((new StringBuffer()).append("Command ").append(id).append(" not found").toString(), null, id);
        none.setActionCommand(action);
        solid.setActionCommand(action);
        transparent.setActionCommand(action);
        IntegerPropertyAction intAction = (IntegerPropertyAction)actions.get(action);
        if(intAction != null)
        {
            none.addActionListener(intAction);
            solid.addActionListener(intAction);
            transparent.addActionListener(intAction);
            // The action hears selection changes from the MarkupManager when one is present in the
            // context.
            Object selection = (SelectionPropertyBridge)context.get("MarkupManager");
            if(selection != null)
                ((SelectionPropertyBridge) (selection)).addPropertyChangeListener(intAction);
            intAction.addPropertyChangeListener(new ToggleStateListener(none));
            intAction.addPropertyChangeListener(new ToggleStateListener(solid));
            intAction.addPropertyChangeListener(new ToggleStateListener(transparent));
            none.setEnabled(intAction.isEnabled());
            solid.setEnabled(intAction.isEnabled());
            transparent.setEnabled(intAction.isEnabled());
        } else
        {
            guiBuilder.actionBinder.bind(action, none, new ToggleStateListener(none), (SelectionPropertyBridge)context.get("MarkupManager"));
            none.setEnabled(false);
            guiBuilder.actionBinder.bind(action, solid, new ToggleStateListener(solid), (SelectionPropertyBridge)context.get("MarkupManager"));
            solid.setEnabled(false);
            guiBuilder.actionBinder.bind(action, transparent, new ToggleStateListener(transparent), (SelectionPropertyBridge)context.get("MarkupManager"));
            transparent.setEnabled(false);
        }
        return toolBar;
    }

    /**
     * Reads the tip from "Command.<id>.<item>.Item" and the optional icon from ".Image"; for id
     * "Fill" and item "Solid" the tip key is "Command.Fill.Solid.Item". The button is fixed at 33
     * by 24.
     */
    private ValueToggleButton createRadioButton(String id, String item, int value, GuiBuilder guiBuilder)
    {
        ValueToggleButton button = new ValueToggleButton();
        button.setToolTipText(guiBuilder.getString((new StringBuffer()).append("Command.").append(id).append(".").append(item).append(".Item").toString()));
        String image = guiBuilder.getString((new StringBuffer()).append("Command.").append(id).append(".").append(item).append(".Image").toString());
        if(image != null)
            button.setIcon(Utility.getIcon(image));
        button.setValue(value);
        button.setPreferredSize(new Dimension(33, 24));
        button.setMinimumSize(new Dimension(33, 24));
        button.setMaximumSize(new Dimension(33, 24));
        return button;
    }
}
