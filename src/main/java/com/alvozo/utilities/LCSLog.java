/*
 * Prints a message to standard output after "(LSC)" and the current local time; no newline is
 * added, so the caller must supply one.
 */
package com.alvozo.utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LCSLog {

	public static void log(String msg) {
		DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd'-'HH:mm:ss");
		String strDate = formatter.format(new Date());		
		System.out.print("(LSC)" + strDate + ": "+ msg);
	}
	
}
