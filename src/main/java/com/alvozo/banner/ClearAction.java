/*
 * Empties the text area through its own setText, so the table cell also becomes an empty string
 * and the row shrinks to fit.
 */
package com.alvozo.banner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearAction implements ActionListener {

    BannerTextArea area;
    private final BannerTextArea owner;
    public ClearAction(BannerTextArea owner, BannerTextArea area) {
        this.owner = owner;
        this.area = area;
    }

    public void actionPerformed(ActionEvent e) {
        area.setText("");
    }
}
