/*
 * Holds a font's identifier, name, charset and a map from glyph keys to glyph paths, and saves or
 * restores all four through object streams keyed by the identifier. readCache must read in the
 * order writeCache writes: identifier, name, charset as a short, then the map. Both methods close
 * the stream they are given, so each stream carries one font.
 */
package com.alvozo.cache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * Cached description of a font and its glyphs.
 */

public class CacheFont implements Cacheable
{
	String fontId;
	String fontname;
	short charset;
	Map glyphMap;

	public CacheFont(String fontname, short charset)
	{
		this.fontname = fontname;
		this.charset = charset;
	}

	public CacheFont(String fontId)
	{
		this.fontId = fontId;
	}

	public void setFontId(String fontId)
	{
		this.fontId = fontId;
	}

	public String getFontId()
	{
		return fontId;
	}

	public void setFontname(String fontname)
	{
		this.fontname = fontname;
	}

	public String getFontname()
	{
		return fontname;
	}

	public void setCharset(short charset)
	{
		this.charset = charset;
	}

	public short getCharset()
	{
		return charset;
	}

	public void setGlyphMap(Map glyphMap)
	{
		this.glyphMap = glyphMap;
	}

	public Map getGlyphMap()
	{
		return glyphMap;
	}

	public void addGlyphs(Map glyphs)
	{
		// When no map exists yet, the caller's map itself is kept, so later addGlyph and addGlyphs
		// calls write into that same map object.
		if (glyphMap == null)
			glyphMap = glyphs;
		else
			glyphMap.putAll(glyphs);
	}

	public void addGlyph(Object glyphKey, Object glyphPath)
	{
		if (glyphMap == null)
			glyphMap = new Hashtable();
		glyphMap.put(glyphKey, glyphPath);
	}

	public Object getGlyph(Object glyphKey)
	{
		// Returns null both when no glyph was ever added and when the key is absent.
		if (glyphMap == null)
			return null;
		return glyphMap.get(glyphKey);
	}

	public String getCacheId()
	{
		return fontId;
	}

	public void readCache(ObjectInputStream os) throws IOException, ClassNotFoundException
	{
		fontId = (String)os.readObject();
		fontname = (String)os.readObject();
		charset = os.readShort();
		glyphMap = (Map)os.readObject();
		os.close();
	}

	public void writeCache(ObjectOutputStream os) throws IOException
	{
		os.writeObject(fontId);
		os.writeObject(fontname);
		os.writeShort(charset);
		os.writeObject(glyphMap);
		os.close();
	}
}
