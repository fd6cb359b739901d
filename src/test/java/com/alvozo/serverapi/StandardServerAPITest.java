/*
 * Exercises StandardServerAPI as a DocumentHandler over a temporary folder. The OriginalFiles
 * setting names the original plan file. Markup files are stored beside it and listed by later
 * handlers. Cache IDs and objects persist across handlers until the original changes or the
 * CacheManager ages them out. setUp puts a CacheManager, whose three cache folders lie in the
 * temporary folder, into the static StandardServerAPI.cacheManager, and tearDown clears that field
 * so no test leaves it set for another.
 */
package com.alvozo.serverapi;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StandardServerAPITest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File original;

	Properties settings = new Properties();

	@Before
	public void setUp() throws Exception
	{
		CacheManager manager = new CacheManager(false);
		manager.documentCacheDir = new File(folder.getRoot(), "docs").getPath();
		manager.fontCacheDir = new File(folder.getRoot(), "fonts").getPath();
		manager.thumbnailCacheDir = new File(folder.getRoot(), "thumbs").getPath();
		// The age is a day count held as a string; the aging test relies on 30 by backdating a
		// cache folder 40 days.
		manager.age = "30";
		StandardServerAPI.cacheManager = manager;
		original = write(folder.newFolder("plans"), "plan.tif", "original");
		settings.setProperty("OriginalFiles", original.getPath());
	}

	@After
	public void tearDown()
	{
		StandardServerAPI.cacheManager = null;
	}

	static File write(File dir, String name, String content) throws Exception
	{
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/**
	 * Uses a single read call of at most 100 bytes, which covers the short contents these tests
	 * write.
	 */
	static String read(DocumentFile file) throws Exception
	{
		InputStream in = file.getInputStream();
		byte[] bytes = new byte[100];
		int n = in.read(bytes);
		in.close();
		return new String(bytes, 0, n, "UTF-8");
	}

	DocumentHandler open() throws Exception
	{
		// Each call builds a fresh handler from the same settings with no ClientFile entries, so
		// it sees only what earlier handlers left on disk.
		return new StandardServerAPI().createDocumentHandler(settings, null, new ClientFile[0]);
	}

	@Test
	public void servesTheOriginalAndStoresAndListsMarkupFiles() throws Exception
	{
		DocumentHandler handler = open();
		assertEquals("original", read(handler.getOriginalFiles()[0]));
		assertEquals(0, handler.getMarkupFiles().length);

		File session = write(folder.getRoot(), "temp.xms", "<markups/>");
		DocumentFile added = handler.addMarkupFile(new DocumentFilePublic(session.getPath(), "anna", session, new Properties()), "xms", false);
		// The stored file joins the original's name, the owner name and the extension with dots in
		// the original's folder: plan.tif, anna and xms give plan.tif.anna.xms.
		assertEquals(new File(original.getParentFile(), "plan.tif.anna.xms"), added.getLocalFile());

		// a later session of the document lists it; an original is never deleted as a markup
		DocumentHandler later = open();
		DocumentFile[] markups = later.getMarkupFiles();
		assertEquals(1, markups.length);
		assertEquals("<markups/>", read(markups[0]));
		later.deleteMarkupFile(later.getOriginalFiles()[0], true);
		assertTrue(original.exists());
		later.deleteMarkupFile(markups[0], true);
		assertFalse(added.getLocalFile().exists());
		assertEquals(0, later.getMarkupFiles().length);
	}

	@Test
	public void cacheObjectsRoundTripUntilTheyAge() throws Exception
	{
		DocumentHandler handler = open();
		// With the last argument false and nothing cached yet, no document cache ID comes back.
		assertNull(handler.getDocCacheID(0, null, false));
		String docId = handler.getDocCacheID(1, "D.", true);
		String pageId = handler.getNewCacheID(3, "P.");
		handler.saveCacheObject(new byte[] {1, 2, 3}, pageId);

		DocumentHandler later = open();
		assertEquals(docId, later.getDocCacheID(0, null, false));
		assertTrue(later.checkCacheObject(pageId));
		assertArrayEquals(new byte[] {1, 2, 3}, later.getCacheObject(pageId));

		// a changed original is not served from the cache
		original.setLastModified(original.lastModified() - 10000);
		assertNull(open().getDocCacheID(0, null, false));

		// unused for longer than CacheThresholdAge days, the manager clears it
		handler = open();
		docId = handler.getDocCacheID(1, "D.", true);
		handler.saveCacheObject(new byte[] {4}, handler.getNewCacheID(3, "P."));
		assertEquals(docId, open().getDocCacheID(0, null, false));
		((StandardServerAPI) handler).docCacheDir.setLastModified(System.currentTimeMillis() - 40 * CacheManager.DAY_IN_MILLISECONDS);
		StandardServerAPI.cacheManager.run();
		assertNull(open().getDocCacheID(0, null, false));
	}
}
