package com.alvozo.ui;

import javax.swing.KeyStroke;

/**
 * Class that encapsulates the information for a short cut key command
 */
class ShortCutEntry
{
    KeyStroke keyStroke;
    String actionName;
    
    /**
     * Constructor
     * @param keyStroke The key stroke which defines the short cut
     * @param actionName The action that is invoked upon short cut activation
     */
    public ShortCutEntry(KeyStroke keyStroke, String actionName)
    {
        this.keyStroke = keyStroke;
        this.actionName = actionName;
    }
    
    /**
     * Gets the key stroke of the short cut
     * @return The key stroke of the short cut
     */
    public KeyStroke getKeyStroke()
    {
        return keyStroke;
    }
    
    /**
     * Gets the name of the action which is invoked on short cut activation
     * @return The name of the action
     */
    public String getActionName()
    {
        return actionName;
    }
}
