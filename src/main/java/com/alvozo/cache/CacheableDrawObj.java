package com.alvozo.cache;

/** Interface for cacheing objects with certain conditions.
*/
public interface CacheableDrawObj
{
	/** Retrieves the cachable flag.
	*/
	boolean getCachingFlag();
	/** Sets the cachable flag.
	*/
	void setCachingFlag(boolean setting);
}
