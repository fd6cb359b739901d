package com.alvozo.util;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class VariableSizePipedInputStream extends PipedInputStream
{

	/**
	 * 
	 * Constructor for variable pipe
	 * 
	 * @param pipedOutputStream The piped output stream
	 * @param size The size of pipe in kb
	 * 
	 * @exception IOException if cannot create pipe
	 * 
	 */

	public VariableSizePipedInputStream(PipedOutputStream pipedOutputStream, int size)
		throws IOException {

		super (pipedOutputStream);

		buffer = new byte[1024 * size];

	}

	/**
	 * 
	 * Constructor for variable pipe
	 * 
	 * @param size The size of pipe in kb
	 * 
	 */

	public VariableSizePipedInputStream(int size)
	{

		buffer = new byte[1024 * size];

	}

}
