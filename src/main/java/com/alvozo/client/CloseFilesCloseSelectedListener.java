/*
 * Forwards every click to the given CloseFilesDialog's closeSelected method and ignores the
 * event's details.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseFilesCloseSelectedListener implements ActionListener {

    CloseFilesCloseSelectedListener(CloseFilesDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.closeSelected();
    }

    private final CloseFilesDialog dialog;
}
