/*
 * Checks that SymbolData's serialized text form parses back to the same 100 bytes.
 */
package com.alvozo.markup.server;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SymbolDataTest {

	@Test
	public void textFormGivesBackTheSymbolBytes() throws Exception {
		byte[] bytes = new byte[100];
		// Values start at -128 and step by 7, wrapping past 127 (i = 37 gives 131, stored as
		// -125), so both negative and positive bytes occur.
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 7 - 128);
		SymbolData read = new SymbolData();
		read.parse(new SymbolData(bytes).serialize());
		assertArrayEquals(bytes, read.getBytes());
	}
}
