/*
 * Mouse listener that, on each press, asks for keyboard focus on the component last given to
 * setComponent, through JREAware.requestFocusJRE.
 */
package com.alvozo.ui;

import com.alvozo.util.JREAware;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FocusOnPressListener extends MouseAdapter {

    Component component;
    private final ViewPanel view;

    public FocusOnPressListener(ViewPanel panel) {
	view = panel;
    }

    public void setComponent(Component c) {
	component = c;
    }
    public void mousePressed(MouseEvent e) {
	JREAware.requestFocusJRE(component);
    }
}
