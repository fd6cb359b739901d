package com.alvozo.markup;

/**
 * Takes the repaint requests of an off-screen text pane and repaints that
 * area of the view.
 */
public interface BoundsSink {
    void setBounds(long tm, int x, int y, int w, int h);
}
