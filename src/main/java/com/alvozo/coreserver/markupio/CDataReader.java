/*
 * Returns the text value of the given content node as a new String, whatever kind of node it is.
 */
package com.alvozo.coreserver.markupio;

import java.util.Map;

import org.jdom.Content;

/**
 * Read Character Data
 * 
 */
public class CDataReader implements ElementReader
{

	public Object read(Content content, ElementReader generalObjReader, Map elementTable)
	{
		// a mismatch is ignored
		if (!content.getValue().equals("#cdata-section"))
		{
		}
		// The text comes from getValue(), so any Content subtype is accepted.
		return new String(content.getValue());
	}
}
