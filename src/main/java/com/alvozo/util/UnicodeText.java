package com.alvozo.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public class UnicodeText {

	/**
	 * Determine if the text represented in the String contains any unicode
	 * characters
	 * 
	 * @param text
	 *            The text
	 * @return true if the text contains any non-Latin-1 chars, false otherwise
	 */

	public static boolean isUnicode(String text) {

		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0xFF) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Get Hexadecimal representation of Unicode text (Java can store internally
	 * as UTF-16 -- we assume we have Unicode Big Endian representation)
	 * 
	 * @param text
	 *            The text to be encoded
	 * 
	 */

	public static String getUnicodeEncodedText(String text) {

		String unicodeText = text;
		byte[] byteArray;

		try {
			byteArray = unicodeText.getBytes("UnicodeBig");
		} catch (UnsupportedEncodingException e) {
			ByteArrayOutputStream stackTraceByteArrayOutputStream = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(stackTraceByteArrayOutputStream));
			Status.log(2,
					"UnicodeBig String encoding not supported. Exception is:\n"
							+ e.getMessage() + "\n"
							+ stackTraceByteArrayOutputStream.toString());
			byteArray = unicodeText.getBytes();
		}

		// counts the bytes of the current two-byte "\\u" group
		int about2tag = 0;

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {

			if (about2tag == 0) {
				buffer.append("\\u");
			}

			buffer.append(Utility.byteToHexString(byteArray[i]));

			about2tag++;
			if (about2tag > 1) {
				about2tag = 0;
			}

		}

		String result = buffer.toString();
		return result;

	}

	/**
	 * Get decoded text from Hexadecimal representation of Unicode text (Java
	 * can store internally as UTF-16 -- we assume we have Unicode Big Endian
	 * representation)
	 * 
	 * @param text
	 *            The text to be hex-decoded
	 * 
	 */

	public static String getDecodedUnicodeText(String text) {

		int byteCount = 0;
		byte buffer[] = new byte[text.length() * 2];

		int i = 0;
		while (i < text.length()) {
			if (text.startsWith("\\u", i) && (text.length() - i) > 5) {

				String tempString = text.substring(i + 2, i + 4);
				buffer[byteCount++] = Utility.hexStringToByte(tempString);

				tempString = text.substring(i + 4, i + 6);
				buffer[byteCount++] = Utility.hexStringToByte(tempString);

				i = i + 6;
			} else {
				buffer[byteCount++] = Byte.parseByte("00");

				buffer[byteCount++] = (byte) text.charAt(i);
				i++;
			}
		}

		byte trimmedBuffer[] = new byte[byteCount];

		for (i = 0; i < byteCount; i++) {
			trimmedBuffer[i] = buffer[i];
		}

		String result;

		try {
			result = new String(trimmedBuffer, "UnicodeBig");
		} catch (UnsupportedEncodingException e) {
			ByteArrayOutputStream stackTraceByteArrayOutputStream = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(stackTraceByteArrayOutputStream));
			Status.log(2,
					"UnicodeBig String encoding not supported. Exception is:\n"
							+ e.getMessage() + "\n"
							+ stackTraceByteArrayOutputStream.toString());
			result = new String(trimmedBuffer);
		}

		return result;

	}

}
