/*
 * Maps a document path plus cross-reference name to the absolute path of a locally registered
 * file, using the session's path lookup, document handler and file registration.
 */
package com.alvozo.coreserver;

import com.alvozo.serverapi.DocumentFile;

import java.io.File;

class XrefResolverImpl implements XrefResolver {

	private final RemoteSessionImpl session;

	public XrefResolverImpl(RemoteSessionImpl session) {
		this.session = session;
	}

	public String resolveXref(String name, String xrefName) throws Exception {
		File xrefFile = null;
		DocumentFile file = (DocumentFile) session.fileByPath.get(name);
		DocumentFile xref = session.documentHandler.resolveXref(file, xrefName);
		if (xref == null)
			return null;
		// Registration errors are swallowed and, like an unresolved xref, return null.
		try {
			xrefFile = session.registerLocalFile(xref);
		} catch (Exception e) {
			return null;
		}
		if (xrefFile == null)
			return null;
		return xrefFile.getAbsolutePath();
	}
}
