/*
 * A checked exception type, built with or without a message.
 */
package com.alvozo.ui;

public class ViewException extends Exception {
	
		public ViewException() {
			super();
		}
		
		public ViewException(String msg) {
			super(msg);
		}
}
