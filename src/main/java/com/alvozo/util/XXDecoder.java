package com.alvozo.util;

public class XXDecoder {
    public XXDecoder () {
    }
    /**
     * xxDecode a byte array according to the XXEncoding scheme
     *
     * @param xxBytes  The xxencoded data
     * @param offset  Offset of the data to decode
     * @param length  Length of the data to decode
     * @return  byte array containing the decoded data
     */
    public byte[] xxDecode (byte[] xxBytes, int offset, int length) throws XXException {
        byte [] bytes = new byte[length];
        xxDecode (xxBytes, offset, bytes, 0, length);
        return bytes;
    }

    /**
     * xxDecode a byte array according to the XXEncoding scheme
     *
     * @param xxBytes   The xxencoded data
     * @param xxOffset  Offset of the data to decode
     * @param bytes     Byte array to fill in
     * @param offset    Offset in the byte array to fill
     * @param length    Length of the data to decode
     */
    public void xxDecode (byte[] xxBytes, int xxOffset, byte [] bytes, int offset, int length) throws XXException {
        int finalOffset = offset + length;
        for ( ; offset < finalOffset ; offset += 3) {
            kwartet2Triplet (xxBytes, xxOffset, bytes, offset, finalOffset - offset);
            xxOffset += 4;
        }
    }

    /**
     * xxDecode one quartet of bytes into up to 3 bytes
     */
    private void kwartet2Triplet (byte [] xxBytes, int offset, byte[] bytes, int byteOffset, int bytesLeft) throws XXException {
        int xxChar1, xxChar2, xxChar3, xxChar4;
        xxChar1 = getXXTableIndex (xxBytes[offset]);
        xxChar2 = getXXTableIndex (xxBytes[offset + 1]);
        xxChar3 = getXXTableIndex (xxBytes[offset + 2]);
        xxChar4 = getXXTableIndex (xxBytes[offset + 3]);

	int byte1 = ( (xxChar1 << 2) & 0xfc) | ( (xxChar2 >>> 4) & 0x03);
	int byte2 = ( (xxChar2 << 4) & 0xf0) | ( (xxChar3 >>> 2) & 0x0f);
	int byte3 = ( (xxChar3 << 6) & 0xc0) | (xxChar4 & 0x3f);

        // Store the decoded byte value only if the original byte value is still needed.
        bytes[byteOffset] = (byte)byte1;
        if (bytesLeft > 1) {
            bytes[byteOffset + 1] = (byte)byte2;
        }
        if (bytesLeft > 2) {
            bytes[byteOffset + 2] = (byte)byte3;
        }
    }

    /**
     * Map an xxencoded character to its 6 bit value; a newline maps to 64.
     */
    public int getXXTableIndex (int xxcode) throws XXException {
	// Return the index
	if (xxcode == '+') {
	    return 0;
        } else if (xxcode == '-') {
	    return 1;
	} else if ( (xxcode >= '0') && (xxcode <= '9')) {
	    return 2 + xxcode - '0';
	} else if ( (xxcode >= 'A') && (xxcode <= 'Z')) {
	    return 12 + xxcode - 'A';
	} else if ( (xxcode >= 'a') && (xxcode <= 'z')) {
	    return 38 + xxcode - 'a';
        } else if (xxcode == '\n') {
            return 64;
	} else {
	    throw new XXException ("Value not found in XXEncodeing table : "+xxcode);
	}
    }
}
