/*
 * Passes reads through from a source stream and copies every byte actually read into an in-memory
 * buffer, deflate-compressed unless uncompressed is set. When the stream is closed, the captured
 * bytes go to the layer through setZGLData and then the finisher is notified with that layer, so
 * the data reaches them only after close.
 */
package com.alvozo.cache;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/** An input stream that captures the input to a layer zgl.
* @see com.alvozo.cache.CacheLayer3D#setZGLData(byte[])
*/
public class CacheZGLSaveInputStream extends InputStream {
	InputStream source;
	OutputStream output;
	ByteArrayOutputStream buffer;
	CacheLayer3D layer;
	CacheStreamFinisher finisher; 
	/** Constructor.
	*/
	public CacheZGLSaveInputStream(InputStream source, boolean uncompressed, CacheLayer3D layer, CacheStreamFinisher finisher) {
		this.source = source;
		this.layer = layer;
		this.finisher = finisher;
		buffer = new ByteArrayOutputStream();
		if(uncompressed) {
			output = buffer;
		} else {
			output = new DeflaterOutputStream(buffer);
		}
	}
	public int available() throws IOException {
		return (source.available());
	}
	/**
	 * Skipped bytes bypass the read methods and so never reach the captured buffer.
	 */
	public long skip(long n) throws IOException {
		return source.skip(n);
	}
	public int read() throws IOException {
		int val = 0;
		byte[] byteArray = new byte[1];
		// An EOFException from the source is reported as end of stream, and the end marker -1 is
		// never written to the buffer.
		try {
			val = source.read();
			byteArray[0] = (byte)val;
		} catch(EOFException ex) {
			return -1;
		} catch(IOException ex) {
			throw ex;
		} catch(Exception ex) {
			throw new IOException(ex.toString());
		}
		if(val >= 0)
			output.write(byteArray, 0, 1);
		return(val);
	}
	public int read(byte[] upload, int off, int len) throws IOException {
		int result = 0;
		try {
			result = source.read(upload, off, len);
		} catch(EOFException ex) {
			return -1;
		} catch(IOException ex) {
			throw ex;
		} catch(Exception ex) {
			throw new IOException(ex.toString());
		}
		if(result > 0)
			output.write(upload, off, result);
		return(result);
	}
	public int read(byte[] upload) throws IOException {
		return(read(upload, 0, upload.length));
	}
	public void close() throws IOException {
		source.close();
		// The output is flushed and closed before the buffer is read so a deflater writes its
		// remaining compressed data; reading earlier would give truncated bytes.
		output.flush();
		output.close();
		byte[] zgl = buffer.toByteArray();
		layer.setZGLData(zgl);
		finisher.streamClosed(layer);
	}
}
