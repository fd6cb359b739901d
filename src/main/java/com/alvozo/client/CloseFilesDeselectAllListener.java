/*
 * Forwards every click to the given CloseFilesDialog's deselectAll method and ignores the event's
 * details.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseFilesDeselectAllListener implements ActionListener {

    CloseFilesDeselectAllListener(CloseFilesDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.deselectAll();
    }

    private final CloseFilesDialog dialog;
}
