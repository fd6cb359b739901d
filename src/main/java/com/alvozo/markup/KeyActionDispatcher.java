package com.alvozo.markup;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Dispatcher for key events from ScaledTextPane;
 * sends all key press events to the actionPerformed() method in
 * the Action class corresponding to the current KeyStroke
 */
class KeyActionDispatcher extends KeyAdapter
{
    private final ScaledTextPane container;

    KeyActionDispatcher(ScaledTextPane container)
    {
        this.container = container;
    }

    /**
     * Runs the Action mapped to the KeyStroke of the pressed key, if any
     *
     * param   e   Current key event
     */
    public void keyPressed(KeyEvent e)
    {
        // Look up the action mapped to this key stroke in TextElement.keyActions
        Action action = (Action)TextElement.keyActions.get(KeyStroke.getKeyStrokeForEvent(e));
        // Execute the action, using its "Name" value as the action command
        if (action != null ) {
            action.actionPerformed( new ActionEvent( this, e.getID(), (String)action.getValue( "Name" ) ) );
        }
    }
}
