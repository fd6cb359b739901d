/*
 * Forwards every action event to the target dialog's showSystemProperties, passing the event
 * through unchanged.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstActionListener implements ActionListener {

    /**
     * AboutDialog target
     */
    AboutDialog target;

    FirstActionListener(AboutDialog aTarget) {
        target = aTarget;
    }

    public void actionPerformed(ActionEvent e) {
        target.showSystemProperties(e);
    }
}
