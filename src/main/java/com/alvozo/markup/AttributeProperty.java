package com.alvozo.markup;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

/** A character style of a text element (font, size, colour, bold,
	italic) as a property. The value is read from the text's own
	characters; a new value is applied to the selected text and to the
	text typed next. */
class AttributeProperty extends StyleProperty {
	Object defaultValue;

	public AttributeProperty(TextElement editor, String propertyName,
							 String constantName, Object defaultValue) {
		super(editor, propertyName, constantName);
		this.defaultValue = defaultValue;
	}

	public Object getValue() {
		// the style of the text itself: the first selected character, else the one before the caret;
		// a new, empty text shows the style it is to be typed in
		JTextPane pane = editor.getEditorPane();
		int p0 = pane.getSelectionStart();
		AttributeSet attributes = editor.document.getLength() == 0 ? pane.getInputAttributes()
			: editor.document.getCharacterElement(p0 == pane.getSelectionEnd() ? Math.max(p0 - 1, 0) : p0).getAttributes();
		Object value = attributes.getAttribute(styleConstant);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	public void setValue(Object newValue) {
		JTextPane pane = editor.getEditorPane();
		SimpleAttributeSet attr = new SimpleAttributeSet();
		attr.addAttribute(styleConstant, newValue);
		// A pane that is not being edited selects all its text here
		MutableAttributeSet inputAttributes = pane.getInputAttributes();
		int p0 = pane.getSelectionStart();
		int p1 = pane.getSelectionEnd();
		if (p0 != p1) {
			getStyledDocument(pane).setCharacterAttributes(p0, p1 - p0, attr, false);
		}
		inputAttributes.addAttributes(attr);
		editor.onPropertyChanged(styleConstant, newValue);
		fireIfChanged();
	}
}
