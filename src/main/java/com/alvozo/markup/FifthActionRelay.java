package com.alvozo.markup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to a MarkupExplorerPanel
 */

class FifthActionRelay implements ActionListener
{
    private final MarkupExplorerPanel owner;

    FifthActionRelay(MarkupExplorerPanel owner)
    {
        this.owner = owner;
    }


    /**
     * Forwards the event to onLastPageAction
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        MarkupExplorerPanel.relaySelectLast(owner, e);
    }
}
