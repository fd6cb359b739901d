/*
 * Forwards property changes from a TextElement to its layout. A new "document" value goes to
 * layout.setDocument, and a "fixedWidth" change makes the layout reread the editor's own field.
 */
package com.alvozo.markup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.Document;

/** Passes changes to "document" and "fixedWidth" properties through
    to the editor's layout */
class DocumentPropertyListener implements PropertyChangeListener {
    private final TextElement editor;

    DocumentPropertyListener(TextElement editor) {
        this.editor = editor;
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("document")) {
            editor.layout.setDocument((Document) e.getNewValue());
        }
        // Reads editor.fixedWidth rather than e.getNewValue(), so the editor field must already
        // hold the new value when this event fires.
        if (e.getPropertyName().equals("fixedWidth")) {
            editor.layout.setFixedWidth(editor.fixedWidth);
        }
    }
}
