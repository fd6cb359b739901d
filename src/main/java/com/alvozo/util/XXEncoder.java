package com.alvozo.util;

public class XXEncoder {
	
	/**
	 * 64 characters that are used in a XXEncoding
	 */
	private static final byte alphabet[] = {
		(byte)'+', (byte)'-',  (byte)'0', (byte)'1',
		(byte)'2', (byte)'3',  (byte)'4', (byte)'5',
		(byte)'6', (byte)'7',  (byte)'8', (byte)'9',
		(byte)'A', (byte)'B',  (byte)'C', (byte)'D',
		(byte)'E', (byte)'F',  (byte)'G', (byte)'H',
		(byte)'I', (byte)'J',  (byte)'K', (byte)'L',
		(byte)'M', (byte)'N',  (byte)'O', (byte)'P',
		(byte)'Q', (byte)'R',  (byte)'S', (byte)'T',
		(byte)'U', (byte)'V',  (byte)'W', (byte)'X',
		(byte)'Y', (byte)'Z',  (byte)'a', (byte)'b',
		(byte)'c', (byte)'d',  (byte)'e', (byte)'f',
		(byte)'g', (byte)'h',  (byte)'i', (byte)'j',
		(byte)'k', (byte)'l',  (byte)'m', (byte)'n', 
		(byte)'o', (byte)'p',  (byte)'q', (byte)'r',
		(byte)'s', (byte)'t',  (byte)'u', (byte)'v',
		(byte)'w', (byte)'x',  (byte)'y', (byte)'z'
	};
	
	public XXEncoder() {
	}
	
	/**
	 * Perform a XXEncoding of the supplied byte array.
	 * @param decdata The byte array to performa a XXencoding of.
	 * @returns The XXEncoded input.
	 */
	
	public byte[] xxEncode(byte[] decdata) {
		return xxEncode(decdata, 0, decdata.length);
	}
	
	/**
	 * Perform a XXEncoding of part of the supplied byte array.
	 * @param decdata is The byte array to perform a XXencoding of.
	 * @param offset is the offset in the byte array.
	 * @param len number of input bytes to encode, starting at offset.
	 * @returns The XXEncoded input.
	 */
	
	public byte[] xxEncode(byte[] decdata, int offset, int len) {
		int outlen = (len/3)*4;
		if (len%3>0) outlen = outlen + 4;
		
		byte[] encodedata = new byte[outlen];
		
		int outInx = 0;
		int inInx = offset;
		
		while (outInx<encodedata.length) {
			int remainingLen = len+offset-inInx;
			triplet2Kwartet(decdata, inInx, encodedata, outInx, remainingLen);
			inInx = inInx + 3;
			outInx = outInx + 4;
		}
		return encodedata;				
	}
	
	/**
	 * Convert three characters into four XXEncoded characters
	 * @param decdata The input bytes
	 * @param inInx index of the first input byte
	 * @param encdata The output bytes
	 * @param outInx index of the first output byte
	 * @param remainingLen number of input bytes left from inInx
	 */
	private void triplet2Kwartet(byte[] decdata, int inInx, byte[] encdata, int outInx, int remainingLen) {
		
		// incomming bytes
		byte a = 0;
		byte b = 0;
		byte c = 0;
		
		a = decdata[inInx++];
		if ( remainingLen>1) 
			b = decdata[inInx++];
		if ( remainingLen>2)
			c = decdata[inInx];
		
		// equivalent Integer values
		int i1 = a >>> 2 & 0x3f;
		int i2 = a << 4 & 0x30 | b >>> 4 & 0xf;
		int i3 = b << 2 & 0x3c | c >>> 6 & 0x3;
		int i4 = c & 0x3f;
		
		encdata[outInx++] = alphabet[i1];
		encdata[outInx++] = alphabet[i2];
		encdata[outInx++] = alphabet[i3];
		encdata[outInx++] = alphabet[i4];		
		
	}

	/**
	 * Return the XXEncode value for the decimal value.
	 * @param pos Positin of the character in the table.
	 * @returns the XXEncode value for the decimal value.
	 */
	public int getXXTableValue(int pos) throws XXException{
		try {
			return alphabet[pos];
		}
		catch (ArrayIndexOutOfBoundsException error) {
			throw new XXException("Out of range of XXEncodeing table : "+pos);
		}
	}
} // end class XXEncoder
