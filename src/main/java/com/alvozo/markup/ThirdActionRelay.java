package com.alvozo.markup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to a MarkupExplorerPanel
 */

class ThirdActionRelay implements ActionListener
{
    private final MarkupExplorerPanel owner;

    ThirdActionRelay(MarkupExplorerPanel owner)
    {
        this.owner = owner;
    }


    /**
     * Forwards the event to onPreviousPageAction
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        // Hands the event and the owning panel to the panel's static relay method.
        MarkupExplorerPanel.relaySelectPrevious(owner, e);
    }
}
