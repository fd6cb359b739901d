/*
 * Writes markup sessions out as SVG through the document handler, and keeps two maps in step:
 * filesByMarkupId from a session index to its written files, and markupIdsByFile from each file
 * back to a list of session indexes. A save first walks the enabled sessions that already have
 * files and, for each file, either evicts the session's map entries or marks the file stale for
 * removal. It then writes each pending enabled session under the pending-id lock, one file per
 * markup root, and records the new files. setActive repeats only the writing step, for the
 * selected ids.
 */
package com.alvozo.coreserver.svg;

import com.alvozo.coreserver.AbstractMarkupSession;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupRoot;
import com.alvozo.markup.MarkupSession;
import com.alvozo.markup.server.RemoteSymbolCache;
import com.alvozo.serverapi.ClientFile;
import com.alvozo.serverapi.DocumentFile;
import com.alvozo.serverapi.DocumentHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Caches server side SVG markups and writes them to a DocumentHandler.
 */
public class SvgDocumentWriter extends AbstractMarkupSession {
	
	/**
	 * The same object that is handed to the superclass, held under its concrete SvgWriter type so
	 * that write(OutputStream, MarkupRoot) can be called on it directly.
	 */
	SvgWriter svgWriter;

	public SvgDocumentWriter(SvgReader reader, SvgWriter writer,
	          DocumentHandler documentHandler) {
		super(reader, writer, documentHandler);
		this.svgWriter = writer;
	}
	
	public SvgDocumentWriter(SvgReader reader, SvgWriter writer,
	          DocumentHandler documentHandler, RemoteSymbolCache remoteSymbolCache) {
		super(reader, writer, documentHandler, remoteSymbolCache);
		this.svgWriter = writer;
	}

	//-----------METHODS-------------
	
	public boolean looksLikeMarkup(String doc) {
		// The result is true only when the case-sensitive substring "DOCTYPE svg" appears anywhere
		// in the text, so an SVG document that starts directly at <svg> with no doctype returns
		// false.
		boolean result = true;
		int x = doc.indexOf("DOCTYPE svg");
		if (x == -1) {
			result = false;
		}

		return result;
	}//end looksLikeMarkup method

	/**
	 * Saves markups to the document source.
	 * @param overwrite if false, changed markups that have files which are
	 * not markup files are not written.
	 */
	public void saveMarkups( boolean removeExistingAssets, 
		boolean overwrite, String exportExtension) throws Exception	{
		
		// This runs before the pending-id lock is taken and before filterStale. Besides returning
		// the files to remove, it evicts the map entries of referenced sessions, which changes
		// what filterStale later finds.
		HashSet staleFiles = collectStaleFiles(overwrite);
		
		removeStaleFiles(staleFiles, removeExistingAssets);
		
		// The pending-id collection's lock is held while it is iterated and written, so other code
		// that locks the same collection cannot change it mid-iteration.
		synchronized (changes.getPendingIds()) {
			Iterator changeIter = changes.getPendingIds().iterator();
	
			// Ids with non-markup files are dropped only when overwrite is false. filterStale
			// works on a copy, so the pending collection itself is left unchanged.
			if (! overwrite){
				changeIter = filterStale(changeIter);
			}
	
			// removeExistingAssets is the value that reaches writeDocuments, and from there
			// addMarkupFile, as its overwrite flag.
			writeDocuments(changeIter, removeExistingAssets);
	
		}
	}//end saveDocument method
	
	/**
	 * Writes the selected ids rather than the pending ones, under the selected-id lock, and passes
	 * overwriteChanges on as the handler's overwrite flag. Nothing is evicted or removed first.
	 */
	public void setActive(boolean overwriteChanges) throws Exception {
		synchronized (changes.getSelectedIds()) {
			Iterator activeIter = changes.getSelectedIds().iterator();
	
			writeDocuments(activeIter, overwriteChanges);
			
		}
	}
	
	public void loadMarkups(String moduleName, String resourcePath, boolean isRootMarkup) throws Exception {
	}

	/**
	 * Not supported by this writer; always returns null.
	 */
	public byte[] getMarkupsXml() throws IOException {
		return null;
	}

	/**
	 * Not supported by this writer; always returns null.
	 */
	public MarkupManager importMarkupsXml( byte[] byteArray, boolean isTemplate)
	   throws IOException {
		return null;
	}
	
//-------------------xml-cache------------------

	/**
	 * Drops the ids of markups that have files which are not markup files.
	 */
	private Iterator filterStale(Iterator changeIter) {
		
		// The ids are copied first so that the removals below never touch the pending collection
		// that saveMarkups is holding under lock.
		Set stale = copyToSynchronizedSet(changeIter);
		
		Iterator staleIter = stale.iterator();
		while (staleIter.hasNext()) {
			Integer id = (Integer) staleIter.next();
			
			MarkupSession markup =  (MarkupSession) markupsById.get(id);
			// An id is kept when it has no session or no files entry, including an entry that
			// collectStaleFiles already evicted earlier in the same save.
			if (markup == null) {
				continue;
			}

			DocumentFile[] markupFiles =
			    ((DocumentFile[]) filesByMarkupId.get(new Integer(markup.getIndex())));
			if (markupFiles == null) {
				continue;
			}
			// One non-markup file is enough to drop the id. The break prevents a second remove()
			// on the same element, which Iterator rejects with IllegalStateException.
			for (int i = 0; i < markupFiles.length; i++) {
				if (! isMarkupFile(markupFiles[i])) {
					staleIter.remove();
					break;
				}
			}
		}
		
		return stale.iterator();
	}
	
	
	private Set copyToSynchronizedSet(Iterator changeIter) {
		Set newCopy = Collections.synchronizedSet(new HashSet());
		
		while (changeIter.hasNext()) {
			newCopy.add(changeIter.next());
		}
		
		return newCopy;
	}



	/**
	 * Only enabled sessions that have a files entry are visited, and the returned set holds the
	 * files to be removed. Example with overwrite false, a referenced session and files [a.svg
	 * (markup), b.png (not markup)]: a.svg triggers eviction and b.png becomes stale. With
	 * overwrite true, a referenced session is evicted and none of its files are stale. An
	 * unreferenced session has every one of its files marked stale.
	 */
	protected HashSet collectStaleFiles(boolean overwrite) {
		HashSet staleDocuments = new HashSet();
		
		// Copying into a HashSet drops sessions that are equal, so each one is visited once.
		Set markupSet = new HashSet(Arrays.asList(markups.getSessions()));
		Iterator markupIter = markupSet.iterator();
		while (markupIter.hasNext()) {
			MarkupSession oldDoc = (MarkupSession) markupIter.next();
				
			if (!filesByMarkupId.containsKey(new Integer(oldDoc.getIndex())) ||
	        !oldDoc.isEnabled()) {
				continue;
			}
			
			DocumentFile[] files = (DocumentFile[]) filesByMarkupId
			    .get(new Integer(oldDoc.getIndex()));
			if (files == null) {
				continue;
			}
			
			for (int i = 0; i < files.length; i++) {
				DocumentFile markupFile = files[i];
				
				// The files array is a local reference, so the loop keeps going after an eviction.
				// A repeated eviction of the same session is harmless.
				if (overwrite && isReferenced(oldDoc)) {
					//remove this markup if it is referenced by the changed markups
					evictDocument(oldDoc);
				} else if (
				      !overwrite && isMarkupFile(files[i]) && isReferenced(oldDoc)) {
				      	evictDocument(oldDoc);
				} else {
					staleDocuments.add(markupFile);
				}
			}
		    
		}
		
		return staleDocuments;	
	}
	
	private void evictDocument(MarkupSession oldDoc) {
		// Removes the index-to-files entry and each file's reverse entry. On a second call the
		// array is null, and the null check in the loop skips the reverse removals.
		DocumentFile[] markupFiles = (DocumentFile[]) filesByMarkupId.get(new Integer(oldDoc.getIndex()));
		filesByMarkupId.remove(new Integer(oldDoc.getIndex()));
		for (int i = 0; markupFiles != null && i < markupFiles.length; i++) {
			markupIdsByFile.remove(markupFiles[i]);
		}
	}

    /**
     * Writes the files of the enabled markups with the given ids.
     */
    public void writeDocuments(Iterator changeIter, boolean overwrite)
         throws Exception {
	
		// An id that is missing or disabled is skipped and leaves both maps untouched.
		while (changeIter.hasNext()) {
			Integer id = (Integer) changeIter.next();
			
			MarkupSession markup = (MarkupSession) markupsById.get(id);
			if (markup == null) {
				continue;
			}
			
			if (!markup.isEnabled()) {
				continue;
			}
			
			
			MarkupRoot[] allRoots = markup.getMarkups();
			DocumentFile[] markupFiles = new DocumentFile[allRoots.length];
			
			for (int i = 0; i < allRoots.length; i ++) {
				// Each root goes to its own file, so a session with three roots ends up with three
				// files stored together under its index.
				markupFiles[i] = writeMarkupFile(allRoots[i], overwrite);
				
				// Every written file gets a fresh one-element list naming this session, which
				// replaces any earlier list stored under an equal file key.
				LinkedList markupIds = new LinkedList();
				markupIds.add(new Integer(markup.getIndex()));
				markupIdsByFile.put(markupFiles[i], markupIds);
			}
			
			
			filesByMarkupId.put(new Integer(markup.getIndex()),markupFiles);
			
		}
    }

	/**
	 * Writes a markup root to a new SVG file and adds it
	 * to the document handler.
	 */
	private DocumentFile writeMarkupFile(MarkupRoot markupToStore, boolean overwrite)
	                                                	throws IOException, Exception {

		String name = markupToStore.getState().getName();
		
		DocumentFile newFile = createTempDocument(name);
	  	
	  	FileOutputStream exportStream = new FileOutputStream(newFile.getLocalFile());
	  	// Closing the stream in finally means a failed write still releases the temp file.
	  	// prepareSymbolCache runs before every write.
	  	try {

			prepareSymbolCache();
			svgWriter.write(exportStream, markupToStore);
			
	  	} finally {
	  		exportStream.close();
	  	}
	  	// The file returned by the handler, not newFile, is what writeDocuments records in the
	  	// maps.
	  	DocumentFile insertedMarkupFile = documentHandler
	  	    .addMarkupFile(newFile, "svg",  overwrite);
	  	
	  	return (insertedMarkupFile);
	}

	/**
	 * Writes a markup root to a temporary file and wraps it in a ClientFile.
	 */
	private ClientFile exportMarkupFile(MarkupRoot markupToStore, 
		String exportFileName, String exportExtension) throws IOException, FileNotFoundException {
		
		// Unlike writeMarkupFile, this adds nothing to the document handler. The ClientFile is
		// constructed before localFile is deleted.
		File localFile = tempFiles.createTempFile();
		
	  	OutputStream exportStream = new FileOutputStream(localFile);
				
			prepareSymbolCache();
			svgWriter.write(exportStream, markupToStore);		
	  	exportStream.close();
	  	
	  	ClientFile exportFile = new ClientFile(localFile,  exportFileName, exportExtension);
	  	
	  	localFile.delete();
	  	
	  	return exportFile;
	}

	/**
	 * Returns true if the markup is one of the changed markups.
	 */
	private boolean isReferenced(MarkupSession markupRef) {
		
		// Compares sessions by identity, so a different session object with equal contents does
		// not count. The whole pending collection is scanned even after a match.
		boolean referenced = false;
		
		synchronized (changes.getPendingIds()) {
			Iterator markupIter = changes.getPendingIds().iterator();
			while (markupIter.hasNext()) {
				Integer id = (Integer) markupIter.next();
				
				if ((MarkupSession) markupsById.get(id) == markupRef) {
					referenced = true;
				}
			}
			
		}
		
		return referenced;
	}
	
	/**
	 * Example: with streamName "doc", a session holding two roots produces conversions named
	 * "doc-0" and "doc-1". j restarts for each session, so a second session produces the same
	 * names again.
	 */
	protected void writeMarkupStream(ByteArrayOutputStream stream, MarkupSession[] allDocs, 
			String streamName) 
				throws Exception {
		
		//each markup root is written to the stream, stored and the stream reset
		for (int i = 0; i < allDocs.length; i++) {
			
			MarkupRoot[] roots = allDocs[i].getMarkups();
			
			for (int j = 0; j < roots.length; j ++) {
				svgWriter.write(stream, roots[j]);
				fileStore.convertMarkups(documentHandler, stream, streamName+"-"+j );
				
				// Without the reset, the next root's bytes would be appended after the previous
				// root's bytes in the same buffer.
				stream.reset();
			}
			
		}
		
	}
	
	public ClientFile[] markupToFiles(int markupId,  String fileName, 
		String exportExtension) throws FileNotFoundException, IOException {
		
		ClientFile exportFiles = null;
		
		MarkupSession markup = findMarkupById(markupId);	  	
	  	
	  MarkupRoot[] markups =  markup.getMarkups();
	  
	  ClientFile[] files = new ClientFile[markups.length];
	  
	  for (int i=0; i < markups.length; i++){
	  	// Example: fileName "plan" with two roots yields ClientFiles named "plan.0" and "plan.1".
	  	// exportFiles holds only the latest one.
	  	String exportFName = fileName + "." + i;
	  	
	  	exportFiles = exportMarkupFile(markups[i], exportFName, exportExtension); 
	  	files[i] = exportFiles;
	  }
		
		return files;
	}
	

}//end class
