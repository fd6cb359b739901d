package com.alvozo.markup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to a MarkupExplorerPanel
 */

class SecondActionRelay implements ActionListener
{
    private final MarkupExplorerPanel owner;

    SecondActionRelay(MarkupExplorerPanel owner)
    {
        this.owner = owner;
    }


    /**
     * Forwards the event to onFirstPageAction
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        MarkupExplorerPanel.relaySelectFirst(owner, e);
    }
}
