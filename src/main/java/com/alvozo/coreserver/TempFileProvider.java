package com.alvozo.coreserver;

import java.io.File;
import java.io.IOException;

public interface TempFileProvider {

	/**
	 * Creates and returns a temporary file. You must ensure the file deletion
	 * via the File.deleteOnExit() method.
	 * 
	 * @return the temporary file created.
	 */
	public abstract File createTempFile() throws IOException;
}
