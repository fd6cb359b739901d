/*
 * A text field holding a float, formatted and parsed with US number conventions, whose
 * DecimalDocument keeps only digits and periods in the text.
 */
package com.alvozo.ui;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class FloatField extends JTextField {
	
    /**
     * Locale.US fixes the period as the decimal separator, which matches the one character besides
     * digits that the document lets through.
     */
    private NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

    public FloatField(int initialValue, int columns) {
		super(columns);
		setValue(initialValue);
    }

    public float getValue() {
		float retVal = 0.0f;
		try {
			retVal = nf.parse(getText()).floatValue();
		} catch (ParseException e) {
			// unparsable text (e.g. an empty field) yields 0
		}
		return retVal;
    }

    public void setValue(float value) {
		setText(nf.format(value));
    }

    protected Document createDefaultModel() {
		return new DecimalDocument(this);
    }
}
