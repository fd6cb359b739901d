/*
 * Runs on each combo box action and has the dialog insert the selected label into the selected
 * row's text.
 */
package com.alvozo.banner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertVariableListener implements ActionListener {
    private final BannerSetupDialog dialog;
    InsertVariableListener(BannerSetupDialog dialog) {
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent event) {
        dialog.insertSelectedVariable();
    }
}
