/*
 * Builds a fixed 25-pixel square ColorButton for a command id, taking its tip text, icon and
 * action command from "Command.<id>.TipText", ".Image" and ".Action" strings in the context's
 * GuiBuilder. When the actions map holds a ColorChangeAction for that command, the button is wired
 * to it directly. Otherwise the wiring is handed to the GuiBuilder's actionBinder and the button
 * starts disabled.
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

class ButtonBuilder
    implements ComponentBuilder
{

    ButtonBuilder()
    {
    }

    public Component buildComponent(final Map context, Map actions, String id)
    {
        ColorButton button = new ColorButton();
        // Equal maximum, preferred and minimum sizes keep layouts from stretching or shrinking the
        // button.
        button.setMaximumSize(new Dimension(25, 25));
        button.setPreferredSize(new Dimension(25, 25));
        button.setMinimumSize(new Dimension(25, 25));
        button.setToolTipText(GuiBuilder.fromContext(context).getString((new StringBuffer()).append("Command.").append(id).append(".TipText").toString()));
        String image = GuiBuilder.fromContext(context).getString((new StringBuffer()).append("Command.").append(id).append(".Image").toString());
        if(image != null)
            button.setIcon(Utility.getIcon(image));
        String action = GuiBuilder.fromContext(context).getString((new StringBuffer()).append("Command.").append(id).append(".Action").toString());
        // Only the Action string is required; a missing TipText or Image just leaves the button
        // without a tip or an icon.
        if(action == null)
            throw new MissingResourceException((new StringBuffer()).append("Command ").append(id).append(" not found").toString(), null, id);
        button.setActionCommand(action);
        ColorChangeAction colorAction = (ColorChangeAction)actions.get(action);
        if(colorAction != null)
        {
            button.addActionListener(colorAction);
            Object selection = (SelectionPropertyBridge)context.get("MarkupManager");
            if(selection != null)
                ((SelectionPropertyBridge) (selection)).addPropertyChangeListener(colorAction);
            colorAction.addPropertyChangeListener(new ControlPropertyListener(button));
            button.setEnabled(colorAction.isEnabled());
        } else
        {
            ((GuiBuilder)context.get("GUIBuilder")).actionBinder.bind(action, button, new ControlPropertyListener(button), (SelectionPropertyBridge)context.get("MarkupManager"));
            button.setEnabled(false);
        }
        return button;
    }
}
