/*
 * Binds one user name to a make-presenter button: a click asks the chat pane's session to change
 * the owner to that name, and ChatPane reads the name back through getUserName when enabling
 * buttons.
 */
package com.alvozo.conference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UserActionListener implements ActionListener {

    private String userName;

    private final ChatPane chatPane;

    public UserActionListener(ChatPane gui, String userName) {
        this.chatPane = gui;
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void actionPerformed(ActionEvent e) {
        chatPane.session.changeOwner(userName);
    }
}
