/*
 * Forwards each action event it receives to the file properties dialog's help handler, keeping
 * that dialog as its only state.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilePropertiesHelpListener implements ActionListener {

    FilePropertiesHelpListener(FilePropertiesDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onHelp(e);
    }

    private final FilePropertiesDialog dialog;
}
