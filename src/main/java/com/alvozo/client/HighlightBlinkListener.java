/*
 * Timer tick handler working on SelectionHighlighter's shared static state: each tick flips
 * blinkVisible and repaints a DrawingCanvas, and it stops blinkTimer once highlightBounds is null.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HighlightBlinkListener implements ActionListener
{
    private final SelectionHighlighter highlighter;

    HighlightBlinkListener(SelectionHighlighter highlighter)
    {
	this.highlighter = highlighter;
    }

    /**
     * Performs the blink.
     */
    public void actionPerformed(ActionEvent e)
    {
	// With no bounds left there is nothing to blink, so the timer stops itself.
	if ( SelectionHighlighter.highlightBounds == null ) {
	    SelectionHighlighter.blinkTimer.stop();
	    return;
	}
	SelectionHighlighter.blinkVisible = !SelectionHighlighter.blinkVisible;
	if ( SelectionHighlighter.document.getComponent() instanceof com.alvozo.doc2d.DrawingCanvas ) {
	    ((com.alvozo.doc2d.DrawingCanvas)SelectionHighlighter.document.getComponent()).repaint();
	}
    }
}
