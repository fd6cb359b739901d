package com.alvozo.markup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listens for a new hyperlinkObj value and attaches the owner's hyperlink listener to it
 */

class HyperlinkPropertyListener implements PropertyChangeListener
{
    private final HyperlinkMarkup owner;

    /**
     * @param owner
     */
    HyperlinkPropertyListener(HyperlinkMarkup owner)
    {
        this.owner = owner;
    }

    /**
     * Registers the owner's hyperlink listener on a newly set hyperlink object
     *
     * @param   evt  Property change event
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("hyperlinkObj") && evt.getNewValue() != null)
        {
            ((Hyperlink)evt.getNewValue()).addPropertyChangeListener(owner.hyperlinkListener);
        }
    }
}
