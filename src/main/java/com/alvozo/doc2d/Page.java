package com.alvozo.doc2d;

import com.alvozo.cache.Cacheable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A page of a 2D document: its number, label, properties and the cache
 * ids of its layers.
 */
public class Page implements Serializable, Cacheable {

	int number;

	String name;

	Properties properties;

	List layerNames;

	String cacheId;

	public Page(int number, String name, Properties properties) {
		this.number = number;
		this.name = name;
		this.properties = properties;
		layerNames = new ArrayList();
	}

	/**
	 * Used when the page is read back from the cache.
	 */
	public Page(String cacheId) {
		this.cacheId = cacheId;
		layerNames = new ArrayList();
	}

	public void addLayerName(String layerName) {
		layerNames.add(layerName);
	}

	public List getLayerNames() {
		return layerNames;
	}

	/**
	 * The properties of the page, as the context its layers are viewed in.
	 */
	public Map getPageContext() {
		return properties;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	public String getCacheId() {
		return cacheId;
	}

	public void readCache(ObjectInputStream in) throws IOException, ClassNotFoundException {
		number = in.readInt();
		name = (String)in.readObject();
		properties = (Properties)in.readObject();
		layerNames = (List)in.readObject();
		in.close();
	}

	public void writeCache(ObjectOutputStream out) throws IOException {
		out.writeInt(number);
		out.writeObject(name);
		out.writeObject(properties);
		out.writeObject(layerNames);
		out.close();
	}
}
