/*
 * Forwards each action event to the custom paper size dialog's cancel handler, keeping that dialog
 * as its only state.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PaperSizeCancelListener implements ActionListener {

    PaperSizeCancelListener(CustomPaperSizeDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onCancel(e);
    }

    private final CustomPaperSizeDialog dialog;
}
