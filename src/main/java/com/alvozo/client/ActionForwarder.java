/*
 * Passes every action event it receives to the dialog's onOkAction, so the dialog's OK handling
 * can be registered as an ActionListener.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
    SystemInfoDialog dialog;

    ActionForwarder(SystemInfoDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.onOkAction(evt);
    }
}
