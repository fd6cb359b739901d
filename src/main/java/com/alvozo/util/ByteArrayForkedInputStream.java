package com.alvozo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * ByteArrayForkedInputStream is an InputStream that 'forks' itself into
 *  a secondary stream that is permitted read forward access only. 
 *  When the source stream returns EOF, the forked stream then permits read forward
 *  access on the source stream contents.  A second ByteArrayInputStream is
 *  used to achieve this. 
 */
public class ByteArrayForkedInputStream extends InputStream {
	InputStream source;
	ByteArrayOutputStream copyBuffer;
	ByteArrayInputStream  forkedInput;
	boolean eofReached;

	/**
	 * @param source	The source input stream from which this stream will read
	 * @throws IOException
	 */
	public ByteArrayForkedInputStream(InputStream source) 
		throws IOException{
		this.source = source;
		copyBuffer = new ByteArrayOutputStream();
		eofReached = false;
	}

	/**
	 * Read the next byte value from the source stream
	 */
	public int read()
		throws IOException {
		int b;
		byte bdata[] = new byte[1];

		try {
			b = source.read();
			bdata[0] = (byte)b;
		} catch(EOFException e) {
			eofReached = true;
			return(-1);
		} catch(IOException e) {
			throw(e);
		} catch(Exception e) {
			throw(new IOException(e.toString()));
		}
		if(b < 0) {
			eofReached = true;
			return(-1);
		}
		copyBuffer.write(bdata, 0, 1);
		return(b);
	}

	/**
	 * Read a number of bytes from the stream.
	 */
	public int read(byte[] b, int off, int len)
		throws IOException {
		int ret = 0, copyLen = 0;

		try {
			ret = source.read(b, off, len);
		} catch(EOFException e) {
			eofReached = true;
			return(-1);
		} catch(IOException e) {
			throw(e);
		} catch(Exception e) {
			throw(new IOException(e.toString()));
		}
		if(ret < 0)
			eofReached = true;
		if(ret > 0)
			copyBuffer.write(b, off, ret);
		return(ret);
	}

	public int read(byte[] b) 
		throws IOException {
		return read(b, 0, b.length);
	}

	public void close() 
		throws IOException {
		source.close();
		copyBuffer.close();
	}

	/**
	 * getForkedStream returns the associated input stream forked off this
	 *  one.  If EOF has not been reached yet, this method returns null, 
	 *  to indicate that the stream may not be read yet.
	 */
	public InputStream getForkedStream()
		throws IOException {
		if(!eofReached)
			return(null);
		close();  // close both the source and the copy buffer
		forkedInput = new ByteArrayInputStream(copyBuffer.toByteArray());
		return(forkedInput);
	}
}
