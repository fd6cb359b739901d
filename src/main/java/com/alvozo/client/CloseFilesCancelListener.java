/*
 * Forwards every click to the given CloseFilesDialog's cancel method and ignores the event's
 * details.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseFilesCancelListener implements ActionListener {

    CloseFilesCancelListener(CloseFilesDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.cancel();
    }

    private final CloseFilesDialog dialog;
}
