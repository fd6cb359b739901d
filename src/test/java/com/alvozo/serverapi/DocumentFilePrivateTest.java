/*
 * Writes a temporary file of two full RemoteInputStream chunks plus 17 bytes and opens it as a
 * DocumentFilePrivate. It then checks that reading byte by byte, a second full copy through
 * writeToOutputStream, and getSize all agree with the written data.
 */
package com.alvozo.serverapi;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

public class DocumentFilePrivateTest
{
	@Test
	public void serverFileIsReadThroughItsRemoteStreamInChunks() throws Exception
	{
		// Two full chunks and a 17-byte tail make the read cross both chunk boundaries and end on
		// a partial chunk.
		byte[] data = new byte[RemoteInputStream.CHUNK * 2 + 17];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte)(i * 31);
		File file = File.createTempFile("docfile", ".tif");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();

		DocumentFilePrivate doc = new DocumentFilePrivate(file.getPath(), "a.tif", file, new Properties());
		InputStream in = doc.getInputStream();
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0)
			read.write(b);
		in.close();
		assertArrayEquals(data, read.toByteArray());

		// a second reading starts again at the beginning
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		doc.writeToOutputStream(copy);
		assertArrayEquals(data, copy.toByteArray());
		assertEquals(data.length, doc.getSize());
	}
}
