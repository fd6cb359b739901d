package com.alvozo.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Class for handling key events in the <tt>ColorChooserDialog</tt> object.
 * The shortcut key opens the color chooser dialog entry.
 * 
 * @see ColorChooserDialog
 * @see ColorChooserActionListener
 */
class ColorChooserKeyAdapter extends KeyAdapter {

    /** Reference to the <tt>ColorChooserDialog</tt> */
    private final ColorChooserDialog controller;

    /**
     * Constructor
     * 
     * @param controller
     *            <tt>ColorChooserDialog</tt> object
     */
    ColorChooserKeyAdapter(ColorChooserDialog controller) {
        this.controller = controller;
    }

    public void keyPressed(KeyEvent e) {

        if (e.getKeyCode() == ColorChooserDialog.getApp(controller)
                   .getCommandHandler().getShortcutKey())
            ColorChooserDialog.getApp(controller).getCommandHandler()
                    .runCommand("Dialog_ColorChooser");

    }

}
