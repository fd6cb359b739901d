/*
 * Answers a request for glyphs of one font and style from the document cache, reading the cached
 * font, fetching only the absent codes from the native font server, and writing the grown font
 * back before answering from it. getGlyphs is synchronized, so on one server the read, update and
 * write of a font's cache entry do not interleave.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.cache.CacheException;
import com.alvozo.cache.CacheFont;
import com.alvozo.cache.CacheUtilities;
import com.alvozo.cache.Cacheable;
import com.alvozo.doc2d.layer.Glyph;
import com.alvozo.doc2d.layer.LayerException;
import com.alvozo.doc2d.layer.RemoteFontServer;
import com.alvozo.serverapi.DocumentHandler;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

/**
 * Font server that keeps the glyphs of each font in the document cache and
 * gets the ones it lacks from the native font server.
 */
public class CacheFontServer extends UnicastRemoteObject implements RemoteFontServer {

	DocumentHandler documentHandler;

	NativeFontServer nativeServer;

	public CacheFontServer(DocumentHandler documentHandler) throws RemoteException {
		this.documentHandler = documentHandler;
		nativeServer = new NativeFontServer();
	}

	public synchronized Glyph[] getGlyphs(String fontName, short style, short[] codes)
			throws RemoteException, LayerException {
		try {
			String fontId = documentHandler.getFontCacheID(fontName, style, null);
			// The cache key carries the font prefix, while the font object keeps the id without
			// it.
			if (!CacheUtilities.verifyPrefix(fontId, CacheUtilities.fontPrefix))
				fontId = CacheUtilities.fontPrefix + fontId;
			Cacheable cached = CacheUtilities.readCacheObject(fontId, CacheUtilities.cacheFontType, documentHandler);
			CacheFont font;
			if (cached instanceof CacheFont) {
				font = (CacheFont)cached;
			} else {
				// With no cached font of that type, an empty one is started, so every requested
				// code is fetched.
				font = new CacheFont(fontName, style);
				font.setFontId(CacheUtilities.stripPrefix(fontId));
			}

			// Fetch the glyphs that the cached font lacks
			Vector missing = new Vector();
			// Each code is asked for once: codes {65, 66, 65} with nothing cached give load {65,
			// 66}.
			for (int i = 0; i < codes.length; i++)
				if (font.getGlyph(new Short(codes[i])) == null && !missing.contains(new Short(codes[i])))
					missing.add(new Short(codes[i]));
			if (!missing.isEmpty()) {
				short[] load = new short[missing.size()];
				for (int i = 0; i < load.length; i++)
					load[i] = ((Short)missing.get(i)).shortValue();
				// Glyphs are stored by position, pairing loaded[i] with load[i].
				Glyph[] loaded = nativeServer.getGlyphs(fontName, style, load);
				for (int i = 0; i < load.length; i++)
					font.addGlyph(new Short(load[i]), loaded[i]);
				// The cache is written only when a glyph was added.
				CacheUtilities.writeCacheObject(font, fontId, CacheUtilities.cacheFontType, documentHandler);
			}

			Glyph[] glyphs = new Glyph[codes.length];
			for (int i = 0; i < codes.length; i++)
				glyphs[i] = (Glyph)font.getGlyph(new Short(codes[i]));
			return glyphs;
		} catch (CacheException e) {
			// Cache failures and any other error reach the caller as LayerException;
			// LayerException and RemoteException pass through unchanged.
			throw new LayerException(e.toString());
		} catch (LayerException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new LayerException("Error loading font " + fontName + ": " + e);
		}
	}
}
