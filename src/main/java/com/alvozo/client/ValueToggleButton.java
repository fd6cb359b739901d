package com.alvozo.client;

import javax.swing.JToggleButton;

/**
 * A toggle button that carries an integer value, set and read by callers.
 */
public class ValueToggleButton extends JToggleButton
{
    int value;

    public void setValue(int i)
    {
        value = i;
    }

    public int getValue()
    {
        return value;
    }
}
