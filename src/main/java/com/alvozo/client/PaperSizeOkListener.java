/*
 * Forwards each action event to the custom paper size dialog's OK handler; the dialog is its only
 * state.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PaperSizeOkListener implements ActionListener {

    PaperSizeOkListener(CustomPaperSizeDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onOk(e);
    }

    private final CustomPaperSizeDialog dialog;
}
