/*
 * Routes the OK button to the dialog, which saves every row's text and closes.
 */
package com.alvozo.banner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {

    private final BannerSetupDialog dialog;
    OkListener(BannerSetupDialog dialog) {
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent e) {
        dialog.applyAndClose();
    }
}
