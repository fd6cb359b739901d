package com.alvozo.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/** CacheObject is used to write Cacheable objects to
* the cache using java serialization.
*/
public class CacheObject implements Serializable {
	String cacheId;
	byte[] objectData;
	String className;
	transient Cacheable cacheable;
	String idPrefix;
	String objectType;
	
	/** Constructor.
	*/
	public CacheObject(Cacheable cacheable, String idPrefix, String objectType) {
		this.cacheable = cacheable;
		this.idPrefix = idPrefix;
		this.objectType = objectType;
		cacheId = cacheable.getCacheId();
		className = cacheable.getClass().getName();
	}
	public CacheObject() {
	}
	/** Retrieve the Cacheable object data.
	*/
	public void retrieveObjectData() throws IOException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
		cacheable.writeCache(objectOut);
		objectData = byteOut.toByteArray();
	}
	/** Create the cacheable object and read in the data.
	*/
	public void createObject() throws IOException, ClassNotFoundException, NoSuchMethodException, 
								InvocationTargetException, IllegalAccessException, InstantiationException {
		Class[] cls = new Class[1];
		cls[0] = Class.forName("java.lang.String");
		Constructor constructor = Class.forName(className, false, CacheObject.class.getClassLoader()).asSubclass(Cacheable.class).getConstructor(cls);
		Object[] objs = new Object[1];
		objs[0] = cacheId;
		cacheable = (Cacheable)constructor.newInstance(objs);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(objectData);
		ObjectInputStream objIn = new ObjectInputStream(byteIn);
		cacheable.readCache(objIn);
	}
	/** Set the cacheable object.
	*/
	public void setCacheable(Cacheable cacheable) {
		this.cacheable = cacheable;
		cacheId = cacheable.getCacheId();
		className = cacheable.getClass().getName();
	}
	/** Get the cacheable object.
	*/
	public Cacheable getCacheable() {
		return cacheable;
	}
	/** Retrieve the cache id.
	*/
	public String getCacheId() {
		return cacheId;
	}
	/** Set the cache id prefix.
	*/
	public void setIdPrefix(String prefix) {
		idPrefix = prefix;
	}
	/** Retrieve the cache id prefix.
	*/
	public String getIdPrefix() {
		return idPrefix;
	}
	/** Set the object type.
	*/
	public void setObjectType(String type) {
		objectType = type;
	}
	/** Get the object type.
	*/
	public String getObjectType() {
		return objectType;
	}
}
