package com.alvozo.coreserver.markupio;

import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public class HtmlText {

	String text;

	/**
	 * This constructor sets this HtmlText object's stored content to the
	 * specified text.
	 * 
	 * @param text
	 *            New HTML to be stored.
	 */
	public HtmlText(String text) {
		this.text = text;
	}

	/**
	 * This constructor sets this HtmlText object's stored content to the
	 * specified String. If the value of the decode argument is true the markup
	 * is treated as unicode encoded. If the value of the decode argument is
	 * false the markup is simply stored as is.
	 * 
	 * @param markup
	 *            HTML to be stored.
	 * @param decode
	 *            Indicates whether or not to decode the String parameter.
	 */
	public HtmlText(String markup, boolean decode) {
		if (decode)
			decodeUnicode(markup);
		else
			this.text = markup;
	}

	/**
	 * This method returns the HTML text stored by this HtmlText object.
	 * 
	 * @return This object's stored HTML text.
	 */
	public String getText() {
		return text;
	}

	/**
	 * This method encodes the text stored in this HtmlText object as unicode
	 * text and returns the encoded text as a String.
	 * 
	 * @return This object's stored HTML text encoded as unicode text.
	 */
	public String encodeUnicode() {
		StringBuffer sb = new StringBuffer();
		String tempString = new String(text);
		int spanStart = -1;
		int spanEnd = -1;
		int tagEnd = -1;

		while ((spanStart = tempString.indexOf("<span")) >= 0) {
			// Find the end of the span tag
			tagEnd = tempString.indexOf(">", spanStart);
			tagEnd += 1;
			// Skip whitespace that immediately follows
			while (tempString.charAt(tagEnd) <= ' ')
				tagEnd += 1;
			// Append the current specifier for this run of text
			sb.append(tempString.substring(0, tagEnd));

			// Find the end of the body text
			tempString = tempString.substring(tagEnd);
			spanEnd = tempString.indexOf("</span>");
			// Skip back over whitespace
			while (spanEnd > 0 && tempString.charAt(spanEnd - 1) <= ' ')
				spanEnd -= 1;
			String bodyText = tempString.substring(0, spanEnd);
			tempString = tempString.substring(spanEnd);

			byte[] stringBytes = null;
			try {
				stringBytes = bodyText.getBytes("UnicodeBig");
			} catch (UnsupportedEncodingException ex) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ex.printStackTrace(new PrintStream(bo));
				Status
						.log(
								2,
								new StringBuffer()
										.append(
												"UnicodeBig String encoding not supported. Exception is:")
										.append("\n").append(ex.getMessage())
										.append("\n").append(bo.toString())
										.toString());
				stringBytes = bodyText.getBytes();
			}
			// Convert the byte array to a hex HexString...

			int counter = 0;
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < stringBytes.length; i++) {
				if (counter == 0) {
					hexString.append("\\u");
				}

				hexString.append(Utility.byteToHexString(stringBytes[i]));
				counter++;
				if (counter > 1) {
					counter = 0;
				}
			}

			// Append the now unicode converted text
			sb.append(hexString.toString());
		}

		// No additional markup is present - append the remaining text
		sb.append(tempString);

		return sb.toString();
	}

	/**
	 * This method decodes the specified text (assumed to be a unicode encoded
	 * String) and stores it in this HtmlText object.
	 * 
	 * @param markup
	 *            A unicode encoded String of HTML markup.
	 */
	public void decodeUnicode(String markup) {
		StringBuffer sb = new StringBuffer();
		String tempString = new String(markup);
		int spanStart = -1;
		int spanEnd = -1;
		int tagEnd = -1;

		while ((spanStart = tempString.indexOf("<span")) >= 0) {
			// Find the end of the span tag
			tagEnd = tempString.indexOf(">", spanStart);
			tagEnd += 1;
			// Skip whitespace that immediately follows
			while (tempString.charAt(tagEnd) <= ' ')
				tagEnd += 1;
			// Append the current specifier for this run of text
			sb.append(tempString.substring(0, tagEnd));

			// Find the end of the body text
			tempString = tempString.substring(tagEnd);
			spanEnd = tempString.indexOf("</span>");
			// Skip back over whitespace
			while (spanEnd > 0 && tempString.charAt(spanEnd - 1) <= ' ')
				spanEnd -= 1;
			String bodyText = tempString.substring(0, spanEnd);
			tempString = tempString.substring(spanEnd);

			int start = 0;

			int length = bodyText.length();
			int byteIndex = 0;
			byte[] decodedBytes = new byte[length * 2];

			// "\\u" followed by four hex digits yields two bytes, any other
			// character is taken as a single-byte char
			while (start < length) {
				if (bodyText.startsWith("\\u", start) && length - start > 5) {
					String hexString = bodyText.substring(start + 2,
							start + 2 + 2);
					decodedBytes[byteIndex++] = Utility
							.hexStringToByte(hexString);
					decodedBytes[byteIndex++] = Utility.hexStringToByte(bodyText
							.substring(start + 4, start + 2 + 4));
					start += 6;
				} else {
					decodedBytes[byteIndex++] = Byte.parseByte("00");
					decodedBytes[byteIndex++] = (byte) bodyText.charAt(start);
					start += 1;
				}
			}

			byte[] myTrimmedNewBytes = new byte[byteIndex];
			for (int i = 0; i < byteIndex; i++)
				myTrimmedNewBytes[i] = decodedBytes[i];

			try {
				sb.append(new String(myTrimmedNewBytes, "UnicodeBig"));
			} catch (UnsupportedEncodingException ex) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ex.printStackTrace(new PrintStream(bo));
				Status
						.log(
								2,
								new StringBuffer()
										.append(
												"UnicodeBig String encoding not supported. Exception is:")
										.append("\n").append(ex.getMessage())
										.append("\n").append(bo.toString())
										.toString());
				sb.append(new String(myTrimmedNewBytes));
			}
		}

		// Complete the decoded HTML text and store the String as this
		// HtmlText's content.

		sb.append(tempString);
		text = sb.toString();
	}
}
