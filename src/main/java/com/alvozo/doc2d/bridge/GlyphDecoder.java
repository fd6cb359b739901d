package com.alvozo.doc2d.bridge;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Maps the text bytes of a DS2 stream, given in a Windows character set,
 * to Unicode strings or to the glyph codes of the font server. Charsets
 * 36 and 40 are the engine's CAD font charsets: their strings carry
 * control codes (%%d, \U+XXXX ...) that DS2TextReader decodes, and their
 * glyphs always come from the font server.
 */
public class GlyphDecoder {

	static final Map ENCODINGS = new Hashtable();

	static {
		String[] table = {
			"0", "Cp1252", "1", "Cp1252", "77", "MacRoman", "128", "MS932", "129", "MS949",
			"130", "x-Johab", "134", "GBK", "136", "MS950", "161", "Cp1253", "162", "Cp1254",
			"163", "Cp1258", "177", "Cp1255", "178", "Cp1256", "186", "Cp1257", "204", "Cp1251",
			"222", "MS874", "238", "Cp1250", "255", "Cp437"
		};
		for (int i = 0; i < table.length; i += 2)
			ENCODINGS.put(new Integer(table[i]), table[i + 1]);
	}

	public boolean needsDecoding(int charset) {
		return charset == 36 || charset == 40;
	}

	/** Whether the bytes of the charset need a table to become glyph codes. */
	public boolean hasGlyphTable(int charset) {
		return charset != 0 && charset != 1 && ENCODINGS.containsKey(new Integer(charset));
	}

	public short[] toGlyphCodes(int charset, byte[] text) {
		String string = decodeString(text, charset);
		short[] codes = new short[string.length()];
		for (int i = 0; i < codes.length; i++)
			codes[i] = (short)string.charAt(i);
		return codes;
	}

	public String decodeString(byte[] text, int charset) {
		String encoding = (String)ENCODINGS.get(new Integer(charset));
		if (encoding != null) {
			try {
				return new String(text, encoding);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return new String(text);
	}

	public boolean supportsEncoding(short charset) {
		String encoding = (String)ENCODINGS.get(new Integer(charset));
		return encoding != null && java.nio.charset.Charset.isSupported(encoding);
	}

	/** Whether the glyphs of fonts in this charset are mapped by the engine. */
	public boolean isMappedFont(int charset) {
		return needsDecoding(charset);
	}
}
