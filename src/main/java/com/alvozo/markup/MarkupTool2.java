package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public interface MarkupTool2 {
    static final int CONSTRUCTING = 0;
    static final int FINISHED = 1;
    static final int CANCEL = 2; 

    public void reset();    

    public MarkupObject getMarkup();    

    /**
     * Handles a mouse event.
     * 
     * @param e
     *            The mouse event to process.
     * @return The resulting state of the tool.
     */
    public int handleMouse(MouseEvent e);

    public int handleKey(KeyEvent e);

    public void draw(Graphics2D g, DocumentView curView);
}
