/*
 * Forwards every click to the given CloseFilesDialog's showHelp method and ignores the event's
 * details.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseFilesHelpListener implements ActionListener {

    CloseFilesHelpListener(CloseFilesDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.showHelp();
    }

    private final CloseFilesDialog dialog;
}
