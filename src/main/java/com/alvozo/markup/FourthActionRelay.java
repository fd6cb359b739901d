package com.alvozo.markup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to a MarkupExplorerPanel
 */

class FourthActionRelay implements ActionListener
{
    private final MarkupExplorerPanel owner;

    FourthActionRelay(MarkupExplorerPanel owner)
    {
        this.owner = owner;
    }


    /**
     * Forwards the event to onNextPageAction
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        MarkupExplorerPanel.relaySelectNext(owner, e);
    }
}
