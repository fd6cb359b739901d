package com.alvozo.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Class for handling key events in the <tt>CalibrationDialog</tt> object.
 * The shortcut key opens the calibration dialog entry.
 * 
 * @see CalibrationDialog
 */
class CalibrationKeyAdapter extends KeyAdapter {

    /** Reference to the <tt>CalibrationDialog</tt> */
    private final CalibrationDialog controller;

    /**
     * Constructor
     * 
     * @param controller
     *            <tt>CalibrationDialog</tt> object
     */
    CalibrationKeyAdapter(CalibrationDialog controller) {
        this.controller = controller;
    }

    public void keyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == controller.app.getCommandHandler().getShortcutKey())
            controller.app.getCommandHandler().runCommand("Dialog_Calibration");
    }

}
