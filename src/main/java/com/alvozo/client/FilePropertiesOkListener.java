/*
 * Forwards each action event it receives to the file properties dialog's OK handler, keeping that
 * dialog as its only state.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilePropertiesOkListener implements ActionListener {

    FilePropertiesOkListener(FilePropertiesDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onOk(e);
    }

    private final FilePropertiesDialog dialog;
}
