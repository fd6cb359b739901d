/*
 * Keeps one glyph table per font name and style, shared by every instance through a static map,
 * and fills it from a remote font server on demand. ensureGlyphs runs under a lock on that map. It
 * finds the requested codes that are not yet cached, fetches them in one remote call and stores
 * the results. getGlyphs calls ensureGlyphs first, then reads the table.
 */
package com.alvozo.doc2d.layer;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GlyphCache implements Serializable
{
	RemoteFontServer server;

	/**
	 * Static and shared by every GlyphCache: the key comes from cacheKey, and the value is a
	 * Hashtable from Short char code to Glyph.
	 */
	static Map cache = new Hashtable();

	public GlyphCache(RemoteFontServer server)
	{
		this.server = server;
	}

	/**
	 * For example, fontName "Serif" with style 1 gives the key "Serif#1".
	 */
	private static String cacheKey(String fontName, short style)
	{
		return fontName + "#" + style;
	}
	
	/**
	 * Returns an array parallel to charCodes; a code that appears twice gives the same Glyph
	 * twice.
	 */
	public Glyph[] getGlyphs(String fontName, short style, short[] charCodes) throws LayerException
	{
		ensureGlyphs(fontName, style, charCodes);

		Map fontCache = (Map) cache.get(cacheKey(fontName, style));
		Glyph[] values = new Glyph[charCodes.length];
		
		for(int i = 0; i < charCodes.length; i++)
			values[i] = (Glyph) fontCache.get(new Short(charCodes[i]));

		return values;
	}

	public void ensureGlyphs(String fontName, short style, short[] charCodes) throws LayerException
	{
		synchronized(cache)
		{
			Map fontCache = (Map) cache.get(cacheKey(fontName, style));
			Set glyphsToLoad = new HashSet();
			// The new font table is stored before the fetch, so if the server call fails it stays
			// empty and later calls request those codes again.
			if(fontCache == null)
			{
				for(int i = 0; i < charCodes.length; i++)
				{
					glyphsToLoad.add(new Short(charCodes[i]));
				}
				fontCache = new Hashtable();
				cache.put(cacheKey(fontName, style), fontCache);
			}
			else
			{
				for(int i = 0; i < charCodes.length; i++)
				{
					if(!fontCache.containsKey(new Short(charCodes[i])))
					{
						glyphsToLoad.add(new Short(charCodes[i]));
					}
				}
			}

			if(glyphsToLoad.size() > 0)
			{
				// The HashSet drops duplicate codes, so each missing code is requested once.
				short[] loadGlyphs = new short[glyphsToLoad.size()];
				int index = 0;
				for(Iterator iter = glyphsToLoad.iterator(); iter.hasNext(); )
				{
					loadGlyphs[index++] = ((Short) iter.next()).shortValue();
				}
				try
				{
					// Results are stored by position, so glyphs[i] is kept under loadGlyphs[i].
					Glyph[] glyphs = server.getGlyphs(fontName, style, loadGlyphs);
					for(int i = 0; i < loadGlyphs.length; i++)
					{
						fontCache.put(new Short(loadGlyphs[i]), glyphs[i]);
					}
				}
				catch(RemoteException err)
				{
					throw new LayerException(err.toString());
				}
			}
		}
	}
}
