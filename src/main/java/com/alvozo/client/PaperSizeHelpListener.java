/*
 * Forwards each action event to the custom paper size dialog's help handler; the dialog is its
 * only state.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PaperSizeHelpListener implements ActionListener {

    PaperSizeHelpListener(CustomPaperSizeDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onHelp(e);
    }

    private final CustomPaperSizeDialog dialog;
}
