package com.alvozo.extra3d.doc3d.bridge;

import com.alvozo.cache2.Document2;
import com.alvozo.coreserver.IndexSelection;
import com.alvozo.coreserver.MarkupLoader;
import com.alvozo.coreserver.UnsupportedFileFormatException;
import com.alvozo.coreserver.XrefResolver;
import com.alvozo.extra3d.doc3d.Doc3D;
import com.alvozo.serverapi.DocumentHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Loads 3D models, when the core server holds a 3D licence: the 3D converter
 * turns the file into model data, which the client document (Doc3D) builds
 * its scene from.
 */
public class Doc3DBridge implements MarkupLoader {

	public Document2 loadDocument(Properties sessionProperties, Properties loadProperties, String[] pathnames,
			Properties[] fileProperties, String edition, boolean mdi, boolean useCache, IndexSelection selection,
			Map mapx, DocumentHandler documentHandler, XrefResolver resolver)
			throws UnsupportedFileFormatException, Exception {
		// 3D needs the 3D+ (or JT) licence, and a model is one file
		if (!"3D+".equals(edition) && !"JT".equals(edition))
			throw new UnsupportedFileFormatException();
		if (pathnames.length != 1 || !ModelConverter.canConvert(pathnames[0]))
			throw new UnsupportedFileFormatException();
		byte[] modelData = ModelConverter.convert(pathnames[0]);

		Map props = new HashMap();
		if (sessionProperties != null)
			props.putAll(sessionProperties);
		File file = new File(pathnames[0]);
		props.put("FileName", file.getName());
		props.put("FileSize", Long.toString(file.length()));
		return new Doc3D(modelData, props);
	}

	/** Models are converted in the session's own thread */
	public int getPriority() {
		return 0;
	}

	public boolean accepts(Properties props) {
		return true;
	}

	/** The converter holds nothing between loads */
	public void reset() {
	}
}
