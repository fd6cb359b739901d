/*
 * Builds Doc2DCacheProducerImpl objects over a one-page PNG through StandardServerAPI's document
 * handler and checks how layer loads use Doc2DProducerImpl's static load count, loadMutex and
 * MaxLayerWorkers setting. That state is static, so a permit left held by one test or producer
 * carries over into every later one. Each test has a 30 second timeout, so a load that blocks for
 * a permit fails the test instead of hanging the build. producer is called anew by each test and
 * also sets CacheUtilities' factory each time.
 */
package com.alvozo.doc2d.bridge;

import static org.junit.Assert.*;

import com.alvozo.cache.CacheException;
import com.alvozo.cache.CacheUtilities;
import com.alvozo.doc2d.Page;
import com.alvozo.serverapi.StandardServerAPI;
import com.alvozo.util.MutexLock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The cache producer as the core server's Doc2DBridge makes it, on the built-in document handler's cache. */
public class Doc2DCacheProducerImplTest
{
	/**
	 * Writes a black 200x100 PNG to a temporary file and uses it as the single original file.
	 * useCache is passed straight to the producer.
	 */
	static Doc2DCacheProducerImpl producer(boolean useCache) throws Exception
	{
		File file = File.createTempFile("page", ".png");
		file.deleteOnExit();
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", file);
		StandardServerAPI factory = new StandardServerAPI();
		CacheUtilities.setDHF(factory);
		Properties settings = new Properties();
		settings.setProperty("OriginalFiles", file.getPath());
		return new Doc2DCacheProducerImpl(new Properties(), new String[] { file.getPath() }, new Properties[] { new Properties() }, null,
				useCache, new int[0], new HashMap(), factory.createDocumentHandler(settings));
	}

	/** A viewer's document on a blank drawing, as Doc2DBridge makes it for a session without the cache */
	static Doc2DProducerImpl blankDrawing() throws Exception
	{
		// Uses DrawingReaderTest's writers to make a stream with a header and an end tag and
		// nothing else, so its page has a layer with no objects.
		DrawingReaderTest drawing = new DrawingReaderTest();
		drawing.header();
		drawing.tag(0x7FFF, 0, new byte[0]);
		File file = File.createTempFile("blank", ".ds2");
		file.deleteOnExit();
		Files.write(file.toPath(), drawing.bytes.toByteArray());
		Properties settings = new Properties();
		settings.setProperty("OriginalFiles", file.getPath());
		return new Doc2DProducerImpl(new Properties(), new String[] { file.getPath() }, new Properties[] { new Properties() }, null,
				true, new HashMap(), new StandardServerAPI().createDocumentHandler(settings));
	}

	@Test(timeout = 30000)
	public void aFailedLayerLoadGivesItsPermitBack() throws Exception
	{
		Doc2DCacheProducerImpl producer = producer(true);
		// The load count before the failing call. It must be the same after the CacheException.
		int load = Doc2DProducerImpl.getLoad();
		try {
			// "no.layer" names no layer of the page, so getLayer has to throw.
			producer.getLayer("no.layer");
			fail();
		} catch (CacheException e) {
		}
		assertEquals(load, Doc2DProducerImpl.getLoad());
	}

	@Test(timeout = 30000)
	public void aProducerNotToUseACachedDocumentGivesThePagesOfItsOwn() throws Exception
	{
		Doc2DCacheProducerImpl producer = producer(false);
		assertEquals(1, producer.getPageCount());
		assertNotNull(producer.getPage(1));
	}

	@Test(timeout = 30000)
	public void aLayerLoadsWhileAnotherLoadHoldsAPermit() throws Exception
	{
		Doc2DCacheProducerImpl producer = producer(true);
		Page page = producer.getPage(1);
		// Holds one permit, as another viewer's load would. The load below must manage with the
		// permits left, or it blocks until the timeout.
		MutexLock other = Doc2DProducerImpl.loadMutex.obtain(); // another viewer's page, loading (MaxLayerWorkers=2)
		try {
			assertNotNull(producer.getLayer((String)page.getLayerNames().get(0)));
		} finally {
			other.release();
		}
	}

	@Test(timeout = 30000)
	public void layersLoadAfterBlankPagesFailedToLoadProgressively() throws Exception
	{
		// as many viewers as there are layer workers open a blank page, with ProgressiveVectorRendering on
		for (int i = 0; i < Doc2DProducerImpl.config.getInt("MaxLayerWorkers"); i++) {
			Doc2DProducerImpl blank = blankDrawing();
			blank.loadLayer((String)blank.getPage(1).getLayerNames().get(0), true);
		}
		Doc2DCacheProducerImpl producer = producer(true);
		assertNotNull(producer.getLayer((String)producer.getPage(1).getLayerNames().get(0)));
	}
}
