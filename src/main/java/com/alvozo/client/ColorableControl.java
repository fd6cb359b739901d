/*
 * Contract for a control whose color, enabled state, selection and focus ControlPropertyListener
 * can drive.
 */
package com.alvozo.client;

import java.awt.Color;

public interface ColorableControl
{

    public abstract void setColor(Color color);

    public abstract Color getColor();

    public abstract void setEnabled(boolean flag);

    public abstract void setSelected(boolean flag);

    public abstract void requestFocus();
}
