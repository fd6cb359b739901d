package com.alvozo.doc2d.layer.raster;

/**
 * Code tables of the Group 4 (CCITT T.6) decoder in Group4Tile.
 *
 * modeCodes maps the next 8 bits of the stream to the coding mode that
 * starts there: 1-3 vertical right 1-3, 4-6 vertical left 1-3, 8 pass,
 * 9 horizontal, 10 vertical 0, 12 two vertical 0 codes, 11 extension
 * (not supported) and 7 end of line. The code lengths give the number
 * of bits of the terminating code of each run length (0-63) of a colour;
 * firstBitOffsets gives the position of the first set bit of a byte
 * (8 when there is none).
 */
class ModeCodeTable {

	static final byte[] modeCodes = new byte[256];

	static final byte[] whiteCodeLengths = new byte[64];

	static final byte[] blackCodeLengths = new byte[64];

	static final byte[] firstBitOffsets = new byte[256];

	// Terminating codes of the run lengths 0-63, as bit strings (T.4)

	static final String[] WHITE_CODES = {
		"00110101", "000111", "0111", "1000", "1011", "1100", "1110", "1111",
		"10011", "10100", "00111", "01000", "001000", "000011", "110100", "110101",
		"101010", "101011", "0100111", "0001100", "0001000", "0010111", "0000011", "0000100",
		"0101000", "0101011", "0010011", "0100100", "0011000", "00000010", "00000011", "00011010",
		"00011011", "00010010", "00010011", "00010100", "00010101", "00010110", "00010111", "00101000",
		"00101001", "00101010", "00101011", "00101100", "00101101", "00000100", "00000101", "00001010",
		"00001011", "01010010", "01010011", "01010100", "01010101", "00100100", "00100101", "01011000",
		"01011001", "01011010", "01011011", "01001010", "01001011", "00110010", "00110011", "00110100"
	};

	static final String[] BLACK_CODES = {
		"0000110111", "010", "11", "10", "011", "0011", "0010", "00011",
		"000101", "000100", "0000100", "0000101", "0000111", "00000100", "00000111", "000011000",
		"0000010111", "0000011000", "0000001000", "00001100111", "00001101000", "00001101100", "00000110111", "00000101000",
		"00000010111", "00000011000", "000011001010", "000011001011", "000011001100", "000011001101", "000001101000", "000001101001",
		"000001101010", "000001101011", "000011010010", "000011010011", "000011010100", "000011010101", "000011010110", "000011010111",
		"000001101100", "000001101101", "000011011010", "000011011011", "000001010100", "000001010101", "000001010110", "000001010111",
		"000001100100", "000001100101", "000001010010", "000001010011", "000000100100", "000000110111", "000000111000", "000000100111",
		"000000101000", "000001011000", "000001011001", "000000101011", "000000101100", "000001011010", "000001100110", "000001100111"
	};

	// Make-up codes of the run lengths 64, 128, ... 1728

	static final String[] WHITE_MAKEUP = {
		"11011", "10010", "010111", "0110111", "00110110", "00110111", "01100100", "01100101",
		"01101000", "01100111", "011001100", "011001101", "011010010", "011010011", "011010100", "011010101",
		"011010110", "011010111", "011011000", "011011001", "011011010", "011011011", "010011000", "010011001",
		"010011010", "011000", "010011011"
	};

	static final String[] BLACK_MAKEUP = {
		"0000001111", "000011001000", "000011001001", "000001011011", "000000110011", "000000110100", "000000110101", "0000001101100",
		"0000001101101", "0000001001010", "0000001001011", "0000001001100", "0000001001101", "0000001110010", "0000001110011", "0000001110100",
		"0000001110101", "0000001110110", "0000001110111", "0000001010010", "0000001010011", "0000001010100", "0000001010101", "0000001011010",
		"0000001011011", "0000001100100", "0000001100101"
	};

	// Make-up codes of the run lengths 1792, 1856, ... 2560, shared by both colours

	static final String[] EXTENDED_MAKEUP = {
		"00000001000", "00000001100", "00000001101", "000000010010", "000000010011", "000000010100", "000000010101",
		"000000010110", "000000010111", "000000011100", "000000011101", "000000011110", "000000011111"
	};

	static {
		for (int b = 0; b < 256; b++) {
			int mode;
			if (b >= 0xC0) mode = 12;
			else if (b >= 0x80) mode = 10;
			else if (b >= 0x60) mode = 1;
			else if (b >= 0x40) mode = 4;
			else if (b >= 0x20) mode = 9;
			else if (b >= 0x10) mode = 8;
			else if (b >= 0x0C) mode = 2;
			else if (b >= 0x08) mode = 5;
			else if (b >= 0x06) mode = 3;
			else if (b >= 0x04) mode = 6;
			else if (b >= 0x02) mode = 11;
			else mode = 7;
			modeCodes[b] = (byte)mode;

			int offset = 0;
			while (offset < 8 && (b & (0x80 >> offset)) == 0)
				offset++;
			firstBitOffsets[b] = (byte)offset;
		}
		for (int run = 0; run < 64; run++) {
			whiteCodeLengths[run] = (byte)WHITE_CODES[run].length();
			blackCodeLengths[run] = (byte)BLACK_CODES[run].length();
		}
	}

	/**
	 * Builds the 13 bit lookahead table of the run codes of one colour, the
	 * colour whose codes are given first. An entry is 0 for an invalid code;
	 * a terminating code has its length in bits 11-14 and its run in bits
	 * 0-10; a make-up code has bit 15 set, its run in bits 6-13 and its
	 * length in bits 0-3. When a terminating code is followed in the window
	 * by a short terminating code of the other colour, bits 15 and 14 are
	 * set, the length of both codes is in bits 4-7 and the two runs are in
	 * bits 8-13 (the run of up to 63) and bits 0-3 (the run of up to 15):
	 * firstLong tells which of the two runs comes first.
	 */
	static short[] buildRunTable(String[] codes, String[] makeup, String[] otherCodes, boolean firstLong) {
		short[] table = new short[8192];
		for (int bits = 0; bits < 8192; bits++) {
			String window = toBits(bits);
			int run = findCode(window, codes);
			if (run >= 0) {
				int length = codes[run].length();
				int entry = (length << 11) | run;
				String rest = window.substring(length);
				int run2 = findCode(rest, otherCodes);
				if (run2 >= 0) {
					int longRun = firstLong ? run : run2;
					int shortRun = firstLong ? run2 : run;
					if (shortRun < 16)
						entry = 0xC000 | (longRun << 8) | ((length + otherCodes[run2].length()) << 4) | shortRun;
				}
				table[bits] = (short)entry;
				continue;
			}
			int m = findCode(window, makeup);
			if (m >= 0) {
				table[bits] = (short)(0x8000 | ((m + 1) * 64) | makeup[m].length());
				continue;
			}
			m = findCode(window, EXTENDED_MAKEUP);
			if (m >= 0)
				table[bits] = (short)(0x8000 | ((m + 28) * 64) | EXTENDED_MAKEUP[m].length());
		}
		return table;
	}

	static String toBits(int bits) {
		StringBuffer buffer = new StringBuffer(13);
		for (int i = 12; i >= 0; i--)
			buffer.append((bits >> i & 1) != 0 ? '1' : '0');
		return buffer.toString();
	}

	static int findCode(String window, String[] codes) {
		for (int i = 0; i < codes.length; i++)
			if (window.startsWith(codes[i]))
				return i;
		return -1;
	}
}
