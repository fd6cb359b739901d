/*
 * Checks that the symbol cache loads a symbol from an image file by its path and serves it again
 * by its key along with the file's bytes. It also checks that a symbol is built from stored data
 * when the key's source file is gone. The session is created without its constructor and given
 * only its file map, and the server API's static cache manager is replaced before the document
 * handler is created.
 */
package com.alvozo.markup.server;

import static org.junit.Assert.*;

import com.alvozo.coreserver.RemoteSessionImpl;
import com.alvozo.markup.Symbol;
import com.alvozo.serverapi.StandardServerAPI;
import com.alvozo.util.SymbolKey;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoteSymbolCacheImplTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A session that only registers local files (the real one needs a running core server) */
	static RemoteSessionImpl session() throws Exception
	{
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		// allocateInstance skips every constructor, so fileByPath must be set here or it would
		// stay null.
		Object session = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), RemoteSessionImpl.class);
		Field files = RemoteSessionImpl.class.getDeclaredField("fileByPath");
		files.setAccessible(true);
		files.set(session, new Hashtable());
		return (RemoteSessionImpl)session;
	}

	@Test
	public void resolvesSymbolFilesAndEmbeddedSymbols() throws Exception
	{
		File file = new File(folder.getRoot(), "star.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
		Field manager = StandardServerAPI.class.getDeclaredField("cacheManager");
		manager.setAccessible(true);
		Constructor idle = manager.getType().getDeclaredConstructor(boolean.class);
		idle.setAccessible(true);
		manager.set(null, idle.newInstance(Boolean.FALSE)); // leaves the working folder's cache alone
		RemoteSymbolCacheImpl cache = new RemoteSymbolCacheImpl(new StandardServerAPI().createDocumentHandler(new Properties()), session());
		try {
			Symbol symbol = cache.getSymbol(file.getPath());
			// The symbol's text is the file name without its extension.
			assertEquals("star", symbol.getText());
			assertNotNull(symbol.getLayer());
			assertSame(symbol, cache.getSymbol(symbol.getKey()));
			byte[] data = cache.retrieveSymbol(symbol.getKey()).getData().getBytes();
			// The stored data is the file's bytes, the same length as the file.
			assertEquals(file.length(), data.length);

			// a symbol of a markup file whose source the library lacks loads from its data
			SymbolKey key = new SymbolKey("/gone/star.png:01.01.2000-00.00.00:" + data.length);
			// The key's path is not on disk and its last part is the data length, so the layer
			// below can come only from the data set here.
			cache.setSymbol(new SymbolEntry(key, "star", "embedded", new SymbolData(data)));
			assertNotNull(cache.getSymbol(key).getLayer());
		} finally {
			// The cache is an exported remote object; the forced unexport releases it even when an
			// assertion fails.
			UnicastRemoteObject.unexportObject(cache, true);
		}
	}
}
