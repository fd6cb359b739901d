/*
 * Inserts the given variable label at the target text area's caret as "[$label]", the same form
 * the dialog's combo box inserts.
 */
package com.alvozo.banner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertAction implements ActionListener {

    String variable;
    BannerTextArea target;
    private final BannerTextArea owner;

    public InsertAction(BannerTextArea owner, String variable, BannerTextArea target) {
        this.owner = owner;
        this.variable = variable;
        this.target = target;
    }

    public void actionPerformed(ActionEvent e) {
        target.insertText("[$" + variable + "]");
    }
}
