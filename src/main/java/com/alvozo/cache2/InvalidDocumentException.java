/*
 * Subtype of DocumentException, so catching DocumentException also catches this.
 */
package com.alvozo.cache2;

public class InvalidDocumentException extends DocumentException {

	public InvalidDocumentException() {
		super();
	}

	public InvalidDocumentException(String arg0) {
		super(arg0);
	}

}
