/*
 * Turns bytes written to it into XX-encoded text lines on the wrapped stream. Input collects in
 * buffer, with buffered counting the held bytes; writeLine emits a line once lineLength bytes are
 * available, and flush emits any shorter remainder.
 */
package com.alvozo.util;

import java.io.IOException;
import java.io.OutputStream;

public class XXEncoderOutputStream extends OutputStream {
	
	OutputStream out;
	int lineLength;
	byte[] buffer;
	int buffered;
	XXEncoder encoder;

	public XXEncoderOutputStream(OutputStream out, int lineLength) throws XXException{
		init(out,lineLength);
	}
	
	public XXEncoderOutputStream(OutputStream out) throws XXException{
		init(out, 45);
	}
	
	private void init(OutputStream out, int lineLength) throws XXException{
		this.out = out;
		
		// A multiple of 3 lets full lines encode without padding, and the count is looked up in
		// the 64-entry table, so it must stay below 64.
		if (lineLength%3!=0 || lineLength >= 64) throw new XXException("Bytes per line must be divisible by 3 and less than 64 : "+lineLength);
		this.lineLength = lineLength;
		buffer = new byte[lineLength];
		buffered = 0;
		encoder = new XXEncoder();
	}
	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int i) throws IOException {
		byte[] buffer = new byte[1];
		buffer[0] = (byte)i;
		write(buffer);
	}
	
	public void write(byte[] b) throws IOException {
		write(b,0,b.length);
	}
	
	public void write(byte[] b, int idx, int len) throws IOException {
		int newLen = len;
		int newIdx = idx;
		
		if (buffered>0) {
			int diff = lineLength-buffered;
			if (len<=diff) {
				System.arraycopy(b,newIdx,buffer,buffered,newLen);
				buffered = buffered + newLen;
				return;
			} else {
				System.arraycopy(b,newIdx,buffer,buffered,diff);
				newIdx = newIdx + diff;
				newLen = newLen - diff;
				writeLine(buffer,0,lineLength);
			}			
		}	
		
		// The test is strictly greater, so a last chunk of exactly lineLength bytes stays buffered
		// for a later write or flush.
		while (newLen>lineLength) {
			writeLine(b,newIdx,lineLength);
			newIdx = newIdx + lineLength;
			newLen = newLen - lineLength;
		}
		
		if (newLen>0) {
			System.arraycopy(b,newIdx,buffer,0,newLen);
			buffered = newLen;
		}
	}
	
	public void flush() throws IOException {
		if (buffered>0) {
			writeLine(buffer,0,buffered);			
			buffered = 0;
		}
		out.flush();
	}
	
	private void writeLine(byte[] buffer, int idx, int len) throws IOException {
		// Each line starts with the table character for its byte count, e.g. 45 gives
		// alphabet[45], which is 'h'.
		out.write(encoder.getXXTableValue(len));
		out.write(encoder.xxEncode(buffer,idx,len));
		out.write(0x0a); // new line
	}
	
	public void close() throws IOException {
		try {
			flush();
		} finally {
			out.close();
		}
	}
	
	
} // end class XXEncoderOutputStream
