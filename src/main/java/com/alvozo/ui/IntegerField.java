/*
 * A text field holding an int, formatted and parsed with US number conventions, whose document
 * model is a DigitsDocument.
 */
package com.alvozo.ui;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class IntegerField extends JTextField {
	
    private NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

    public IntegerField(int initialValue, int columns) {
		super(columns);
		// This is set before setValue so that parsing stops at a decimal point: the text "12.7"
		// reads back as 12.
		nf.setParseIntegerOnly(true);
		setValue(initialValue);
    }

    public int getValue() {
		int retVal = 0;
		try {
			retVal = nf.parse(getText()).intValue();
		} catch (ParseException e) {
			// unparsable text (e.g. an empty field) yields 0
		}
		return retVal;
    }

    public void setValue(int value) {
		setText(nf.format(value));
    }

    protected Document createDefaultModel() {
		return new DigitsDocument(this);
    }
}
