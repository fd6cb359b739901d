package com.alvozo.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** An output stream that duplicates the output and stores it for writing to a CacheLayer3D.
* @see com.alvozo.cache.CacheLayer3D
*/
public class CacheZGLSaveOutputStream extends OutputStream {
	OutputStream target;
	ByteArrayOutputStream buffer;
	CacheLayer3D layer;
	CacheStreamFinisher finisher;
	/** Constructor.
	* @param target the target stream.
	* @param layer the store resulting of the layer zgl stream.
	*/
	public CacheZGLSaveOutputStream(OutputStream target, CacheLayer3D layer, CacheStreamFinisher finisher) {
		this.target = target;
		this.layer = layer;
		this.finisher = finisher;
		buffer = new ByteArrayOutputStream();
	}
	public void write(int b) throws IOException {
		buffer.write(b);
		target.write(b);
	}
	public void write(byte[] b, int off, int len) throws IOException {
		buffer.write(b, off, len);
		target.write(b, off, len);
	}
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}
	public void flush() throws IOException {
		buffer.flush();
		target.flush();
	}
	public void close() throws IOException {
		target.close();
		buffer.close();
		byte[] zgl = buffer.toByteArray();
		layer.setZGLData(zgl);
		finisher.streamClosed(layer);
	}
	
}
