/*
 * Copies an input stream to an output stream on a separate thread in 16 KB chunks until the input
 * reports end of stream, then flushes and closes both.
 */
package com.alvozo.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SiphonThread extends Thread {

    InputStream input;
    OutputStream output;
    byte buffer[];
    int count;

    public SiphonThread(InputStream input, OutputStream output) {
	this.buffer = new byte[16384];
	this.count = 0;
	this.input = input;
	this.output = output;
    }
    public void run() {
	try {

	    int read = input.read(buffer,0,buffer.length);

	    while (read >=0) {		
		output.write(buffer,0,read);

		read = input.read(buffer,0,buffer.length);
		count++;
		
		// yield briefly every 128 chunks
		if (count % 128 == 0) {
		    // count rises once per read after the first, so this brief sleep follows every 128th
		    // such read.
		    Thread.sleep(0, 1);
		}
	    }
	    
	    //* the input is closed */	
	    output.flush();
	    input.close();

	    //* In this case the output will also be closed.
	    output.close();

	} catch (InterruptedException ex) {
	    ex.printStackTrace();
	} catch (IOException ex) {
	}
	
    }
}
