package com.alvozo.client;

import java.awt.Graphics;

import javax.swing.JTextField;

/**
 * A text field that keeps a reference to a viewer. Its setText and update are synchronized on the
 * field, so the two never run at the same time on one instance.
 */
public class ViewerTextField extends JTextField
{
    private final ViewCafe viewer;

    public ViewerTextField(ViewCafe viewcafe)
    {
        viewer = viewcafe;
    }

    public synchronized void setText(String s)
    {
        super.setText(s);
    }

    public synchronized void update(Graphics g)
    {
        super.update(g);
    }
}
