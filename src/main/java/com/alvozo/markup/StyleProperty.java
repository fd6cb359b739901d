/*
 * Base for a text style property bound to a text element's editor pane, where subclasses supply
 * getValue and setValue. The constructor resolves constantName to a StyleConstants field by
 * reflection and joins the element's document as a listener. Every document or caret event then
 * runs fireIfChanged, which notifies listeners through changeSupport only when getValue differs
 * from the last value seen. bindPane moves the listeners to the editor's current pane, and
 * readObject resolves the transient constant again after deserialization.
 */
package com.alvozo.markup;

import com.alvozo.util.PropertyObject;
import com.alvozo.util.WeakPropertyChangeSupport;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

/** Delegate for JTextPane caret and document listeners, and provides
    value caching and implements boilerplate for type independence. */
abstract class StyleProperty 
        implements PropertyObject, DocumentListener, CaretListener,
        PaneBinding, Serializable {
    /**
     * The value the default computation gave before the decompiled class
     * lookups were removed, so that serialized properties stay compatible.
     */
    private static final long serialVersionUID = -7222423706764559286L;

    TextElement editor;
    String propertyName;
    /**
     * Resolved from constantName; for example, "Bold" gives StyleConstants.Bold. It is transient,
     * so only the name is serialized.
     */
    transient Object styleConstant;
    String constantName;
    /**
     * Value from the previous fireIfChanged call, used to suppress repeated events.
     */
    Object lastValue;
    WeakPropertyChangeSupport changeSupport;
    /**
     * Transient and not restored by readObject.
     */
    transient JTextPane pane;

    public StyleProperty(TextElement editor, String propertyName,
                         String constantName) {
        this.editor = editor;
        this.propertyName = propertyName;
        this.constantName = constantName;
        // Any name that is not an accessible static field of StyleConstants becomes an
        // IllegalArgumentException.
        try {
            styleConstant = StyleConstants.class.getField(constantName).get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e.toString());
        }
        changeSupport = new WeakPropertyChangeSupport(this);
        editor.addListener(this);
        pane = editor.getEditorPane();
        editor.document.addDocumentListener(this);
    }
    
    /** Sets the property value */
    public abstract void setValue(Object newValue);

    public abstract Object getValue();
        
    public String getName() {
        return propertyName;
    }

    /** Rebinds document and caret listeners. */
    public void bindPane(JTextPane pane) {
        // The argument is the pane being left, and the listeners come off it. The pane returned by
        // editor.getEditorPane() then receives them, and the current value is checked.
        if (pane != null) {
            pane.getDocument().removeDocumentListener(this);
            pane.removeCaretListener(this);
            if (pane instanceof MarkupDocumentPane) {
                ((MarkupDocumentPane) pane).unregisterCaretListener(this);
            }
        }
        pane = editor.getEditorPane();
        pane.getDocument().addDocumentListener(this);
        if (pane instanceof MarkupDocumentPane) {
            ((MarkupDocumentPane) pane).registerCaretListener(this);
        }
        fireIfChanged();
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

    public void addListener(PropertyChangeListener pcl, boolean strongReference) {
        changeSupport.addPropertyChangeListener(pcl, strongReference);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }

    public void insertUpdate(DocumentEvent e) {
        fireIfChanged();
    }

    public void removeUpdate(DocumentEvent e) {
        fireIfChanged();
    }
	
    public void changedUpdate(DocumentEvent e) {
        fireIfChanged();
    }

    public void caretUpdate(CaretEvent e) {
        fireIfChanged();
    }
	
    /**
     * Non-null values are compared with equals and null by identity. An event fires on null to
     * value, value to null or a differing value, never for equal values, and the old value is
     * always sent as null. For example, lastValue Boolean.TRUE with getValue Boolean.TRUE fires
     * nothing. lastValue is updated in every case.
     */
    protected void fireIfChanged() {
        Object newValue = getValue();
		
        if (newValue != null) {
            if (!newValue.equals(lastValue)) {
                changeSupport.firePropertyChange(propertyName, null, newValue);
            }
        } else {
            if (lastValue != newValue) {
                changeSupport.firePropertyChange(propertyName, null, newValue);
            }
        }
		
        lastValue = newValue;
    }

    /**
     * Subclasses use this to reach attributes; any other document type raises
     * IllegalArgumentException.
     */
    protected final StyledDocument getStyledDocument(JEditorPane pane) {
        Document doc = pane.getDocument();
        if (doc instanceof StyledDocument) {
            return (StyledDocument) doc;
        }
        throw new IllegalArgumentException("document must be StyledDocument");
    }
    
    protected final StyledEditorKit getStyledEditorKit(JEditorPane pane) {
        EditorKit editor = pane.getEditorKit();
        if (editor instanceof StyledEditorKit) {
            return (StyledEditorKit) editor;
        }
        throw new IllegalArgumentException("EditorKit must be StyledEditorKit");
    }

    /**
     * Runs after the default field reading, so constantName is set before the lookup.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            styleConstant = StyleConstants.class.getField(constantName).get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
}
