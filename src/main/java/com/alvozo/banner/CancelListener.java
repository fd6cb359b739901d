/*
 * Routes the Cancel button to the dialog's cancel, which closes it without saving banners.
 */
package com.alvozo.banner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {
    private final BannerSetupDialog dialog;
    CancelListener(BannerSetupDialog dialog) {
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent event) {
        dialog.cancel();
    }
}
