package com.alvozo.cache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**The Cacheable interface allows
* the pan3d information associated with a document
* to be stored in external memory space other than
* server memory.
* The interface defines three methods which are the responsibility of deriving classes
* to implement.
*/
public interface Cacheable {
 	/**
	* Reads the cached object data.
 	* @stream - the stream to read the object from.
	*/
	void readCache(ObjectInputStream stream) throws IOException, ClassNotFoundException;
	/**
	* Writes the cached object data.
	* @stream - the stream to write the object to.
	*/
	void writeCache(ObjectOutputStream stream) throws java.io.IOException;
	/**
    * Retrieves the tuple id used for cashing.
	*/
	String getCacheId();
}
