/*
 * Forwards every action event to the target dialog's onClosePressed, passing the event through
 * unchanged.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondActionListener implements ActionListener {

    /**
     * AboutDialog target
     */
    AboutDialog target;

    SecondActionListener(AboutDialog aTarget) {
        target = aTarget;
    }

    public void actionPerformed(ActionEvent e) {
        target.onClosePressed(e);
    }
}
