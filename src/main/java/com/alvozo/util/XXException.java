/*
 * Checked IOException subtype that takes an optional message.
 */
package com.alvozo.util;

import java.io.IOException;

public class XXException extends IOException {

	public XXException(){
		super();
	}
	
	public XXException(String s) {
		super(s);
	}
}
