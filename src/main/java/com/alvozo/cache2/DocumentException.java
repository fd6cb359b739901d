/*
 * Checked exception base for document errors, with an optional message.
 */
package com.alvozo.cache2;

public class DocumentException extends Exception {

	public DocumentException() {
		super();
	}

	public DocumentException(String arg0) {
		super(arg0);
	}

}
