package com.alvozo.markup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Refreshes the hyperlink property of the owner on any change
 */

class HyperlinkRefreshListener implements PropertyChangeListener
{
    private final HyperlinkMarkup owner;

    /**
     * @param owner
     */
    HyperlinkRefreshListener(HyperlinkMarkup owner)
    {
        this.owner = owner;
    }

    /**
     * Updates the hyperlinkObj property in the owner's property set
     *
     * @param   evt  Property change event
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        owner.propertySet.updateProperties(new String[] {"hyperlinkObj"});
    }
}
