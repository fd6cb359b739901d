/*
 * Routes the Help button to the dialog, which runs its help command.
 */
package com.alvozo.banner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpListener implements ActionListener {

    private final BannerSetupDialog dialog;
    HelpListener(BannerSetupDialog dialog) {
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent event) {
        dialog.showHelp();
    }
}
