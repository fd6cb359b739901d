/*
 * Wraps a string value that drives equality, hashing and toString.
 */
package com.alvozo.cache2;

public class Named {
	protected String value;
	
	public Named() {
		this("");
	}
	
	protected Named(String name) {
		this.value = name;
	}

	/**
	 * Any Named subclass instance with an equal value counts as equal, consistent with hashCode.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof Named) {
			Named c = (Named) obj;
			if(value.equals(c.value)) return true;
		}
		return false;
	}
	
	public int hashCode() {
		return value.hashCode();
	}
	
	public String toString() {
		return value;
	}

}
