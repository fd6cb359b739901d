package com.alvozo.markup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to a MarkupExplorerPanel
 */

class FirstActionRelay implements ActionListener
{
    private final MarkupExplorerPanel owner;

    FirstActionRelay(MarkupExplorerPanel owner)
    {
        this.owner = owner;
    }


    /**
     * Forwards the event to onViewModeAction
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        MarkupExplorerPanel.relayViewModeChanged(owner, e);
    }
}
