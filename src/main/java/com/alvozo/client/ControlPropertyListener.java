/*
 * Turns property change events into calls on a ColorableControl: "enabled" sets the enabled state,
 * "active" sets selection, and "colorChanged" sets the color. Other property names are ignored.
 */
package com.alvozo.client;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JToggleButton;

class ControlPropertyListener
    implements PropertyChangeListener
{

    public ControlPropertyListener(ColorableControl control)
    {
        this.control = control;
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        if(e.getPropertyName().equals("enabled"))
        {
            // The new value must be a Boolean here and for "active", and a Color for
            // "colorChanged"; otherwise the cast throws.
            Boolean enabled = (Boolean)e.getNewValue();
            control.setEnabled(enabled.booleanValue());
            // For a toggle button, enabling also selects it and disabling deselects it.
            if(control instanceof JToggleButton)
                control.setSelected(enabled.booleanValue());
        } else
        if(e.getPropertyName().equals("active"))
        {
            Boolean active = (Boolean)e.getNewValue();
            control.setSelected(active.booleanValue());
        } else
        if(e.getPropertyName().equals("colorChanged"))
        {
            Color c = (Color)e.getNewValue();
            control.setColor(c);
        }
    }

    ColorableControl control;
}
