package com.alvozo.doc2d.bridge;

import com.alvozo.cache2.Document2;
import com.alvozo.coreserver.IndexSelection;
import com.alvozo.coreserver.MarkupLoader;
import com.alvozo.coreserver.UnsupportedFileFormatException;
import com.alvozo.coreserver.XrefResolver;
import com.alvozo.doc.bridge.NativeWrapper;
import com.alvozo.doc2d.VectorDocument;
import com.alvozo.serverapi.DocumentHandler;

import java.util.Map;
import java.util.Properties;

/**
 * Loads the 2D documents that the imaging engine can open: it creates their
 * producer on the server (one that uses the document cache when the session
 * does) and hands the client the document that reads from it.
 */
public class Doc2DBridge implements MarkupLoader {

	/** The engine settings (Imagenation.*) given to the bridges */
	Properties engineProperties;

	public Document2 loadDocument(Properties sessionProperties, Properties loadProperties, String[] pathnames,
			Properties[] fileProperties, String edition, boolean mdi, boolean useCache, IndexSelection selection,
			Map mapx, DocumentHandler documentHandler, XrefResolver resolver)
			throws UnsupportedFileFormatException, Exception {
		Properties docProperties = new Properties(engineProperties);
		docProperties.putAll(loadProperties);
		Doc2DProducerImpl producer;
		try {
			if (useCache)
				producer = new Doc2DCacheProducerImpl(docProperties, pathnames, fileProperties, resolver, true,
						new int[0], mapx, documentHandler);
			else
				producer = new Doc2DProducerImpl(docProperties, pathnames, fileProperties, resolver, true, mapx,
						documentHandler);
		} catch (RuntimeException e) {
			// The engine cannot open these files: another loader may
			if (e.getMessage() != null && e.getMessage().indexOf("Native Error:") > -1)
				throw new UnsupportedFileFormatException();
			throw e;
		}
		// the document's properties: the engine's (its type, its page count), then the session's
		Properties properties = new Properties();
		properties.putAll(producer.getProperties());
		properties.putAll(sessionProperties);
		return new VectorDocument(producer, properties);
	}

	/** The load of the layer workers */
	public int getPriority() {
		return Doc2DProducerImpl.getLoad();
	}

	public boolean accepts(Properties props) {
		engineProperties = props;
		return true;
	}

	/** Releases what the engine holds */
	public void reset() {
		NativeWrapper.shutdown();
	}
}
