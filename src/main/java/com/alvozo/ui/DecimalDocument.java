/*
 * Filters text typed, pasted or set into a FloatField so that only digits and periods reach the
 * document; every other character is dropped before the plain insert.
 */
package com.alvozo.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DecimalDocument extends PlainDocument {
    
	private final FloatField owner;
	
    protected DecimalDocument(FloatField owner) {
		this.owner = owner;
    }
	
    public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
		// Kept characters are copied forward to index j, so "1,5a.2" becomes "15.2" with j ending
		// at 4.
		char[] source = str.toCharArray();
		char[] result = new char[source.length];
		int j = 0;
		
		for (int i = 0; i < result.length; i++) {
			if ((source[i] == '.') || (Character.isDigit(source[i]))) {
				result[j++] = source[i];
			}
		}
		
		super.insertString(offs, new String(result, 0, j), a);
	}
}
