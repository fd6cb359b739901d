package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Implementation of the <tt>ActionListener</tt> interface that forwards
 * events to the <tt>ColorChooserDialog</tt> object.
 */
class ColorChooserActionListener implements ActionListener {

    private final ColorChooserDialog controller;

    ColorChooserActionListener(ColorChooserDialog controller) {
        this.controller = controller;
    }

    /* Redirect the action to the ColorChooserDialog */
    public void actionPerformed(ActionEvent evt) {
        ColorChooserDialog.openHelpFrom(controller, evt);
    }

}
