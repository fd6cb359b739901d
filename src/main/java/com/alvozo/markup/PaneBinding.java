package com.alvozo.markup;

import javax.swing.JTextPane;

/** Observer that can be rebound to a text pane. */
interface PaneBinding {
    void bindPane(JTextPane pane);
}
