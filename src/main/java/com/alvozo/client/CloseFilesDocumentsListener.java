/*
 * Forwards every click to the given CloseFilesDialog's selectAll method and ignores the event's
 * details.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseFilesDocumentsListener implements ActionListener {

    CloseFilesDocumentsListener(CloseFilesDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.selectAll();
    }

    private final CloseFilesDialog dialog;
}
