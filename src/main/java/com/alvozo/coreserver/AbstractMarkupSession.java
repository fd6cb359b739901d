package com.alvozo.coreserver;

import com.alvozo.coreserver.markupio.NativeMarkupConverter;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupSession;
import com.alvozo.markup.server.RemoteSymbolCache;
import com.alvozo.serverapi.ClientFile;
import com.alvozo.serverapi.DocumentFile;
import com.alvozo.serverapi.DocumentFilePrivate;
import com.alvozo.serverapi.DocumentHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * The AbstractMarkupSession class implements the logic for handling files and
 * manging the various collections asociated with a distributed markup session.
 * 
 * @see com.alvozo.coreserver.MarkupSession
 */
public abstract class AbstractMarkupSession implements com.alvozo.coreserver.MarkupSession {
	/**
	 * Subclasses provide the format-specific parsing, writing and detection; this class keeps the
	 * bookkeeping that links sessions, ids and source files.
	 */
	protected MarkupLoader2 loader;
	protected TempFileProvider tempFiles;
	protected DocumentHandler documentHandler;

	/*
	 * These maps track which markup ids belong to which files. A given file can
	 * contain many markups, managed by a MarkupManager.
	 */
	protected HashMap filesByMarkupId = new HashMap();
	/**
	 * filesByMarkupId maps an Integer id to a DocumentFile[] of every file that holds that
	 * session. markupIdsByFile maps a file to a LinkedList of Integer ids in parse order.
	 * markupsById maps an Integer id to its session and may hold null after refreshMarkups.
	 */
	protected HashMap markupIdsByFile = new HashMap();
	protected HashMap markupsById = new HashMap();

	protected MarkupStateTracker changes; //tracks all of the changes to the markups.
	protected MarkupManager markups = null;
	/*
	 * Reference to the remote symbol cache, if one was given.
	 */
	protected WeakReference symbolCacheRef;
	/**
	 * Stays null unless a symbol cache was given; prepareSymbolCache replaces it with a new map
	 * before each parse or write.
	 */
	protected HashMap parseOptions;

	// one count for the svg and the xms handler, which share the maps keyed by these ids
	static int idCounter = 0;

	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;

	protected String suffix;
	protected NativeMarkupConverter fileStore;

	/**
	 * Constructs an AbstractMarkupSession with access to the common resources
	 * required for handling markups.
	 * 
	 * @param loader
	 *            the MarkupLoader used for loading markups from files.
	 * @param tempFiles
	 *            the TempFileProvider used for handling temporary files.
	 * @param documentHandler
	 *            the DocumentHandler used to store markups.
	 */
	public AbstractMarkupSession(MarkupLoader2 loader, TempFileProvider tempFiles, DocumentHandler documentHandler) {
		this.loader = loader;
		this.tempFiles = tempFiles;
		this.documentHandler = documentHandler;
		this.symbolCacheRef = null;
		this.parseOptions = null;
		changes = new MarkupStateTracker();
		fileStore = new NativeMarkupConverter();
	};

	/**
	 * Constructor for use with a RemoteSymbolCache.
	 * 
	 * @param loader
	 *            the MarkupLoader used for loading markups from files.
	 * @param tempFiles
	 *            the TempFileProvider used for handling temporary files.
	 * @param documentHandler
	 *            the DocumentHandler used to store markups.
	 * @param cache
	 *            the RemoteSymbolCache passed to the parser with the
	 *            parse options.
	 */
	public AbstractMarkupSession(MarkupLoader2 loader, TempFileProvider tempFiles, DocumentHandler documentHandler, RemoteSymbolCache cache) {
		this(loader, tempFiles, documentHandler);
		symbolCacheRef = new WeakReference(cache);
	}

	/**
	 * Replaces the current MarkupStateTracker with the one provided and
	 * refreshes the current markups
	 * 
	 * @param newChanges
	 *            the new MarkupStateTracker to be used to track the markup
	 *            state
	 */
	public void replaceChanges(MarkupStateTracker newChanges) {
		// Requires markups to be set by parseFiles, newChangeSession or setMarkups. The old
		// tracker is detached before the new one is attached, so events never reach both.
		markups.removeMarkupListener(changes);
		markups.addMarkupListener(newChanges);
		changes = newChanges;
		refreshMarkups();
	}

	/**
	 * Returns the name of the current markup document.
	 * 
	 * @return the name of the markup document.
	 */
	public String getMarkupName() {
		if (markups != null)
			return markups.getTitle();
		else
			return null;
	}

	/**
	 * Sets the name of the markup document.
	 * 
	 * @param name
	 *            the name of the markup document.
	 */
	public void setMarkupName(String name) {
		if (markups != null) {
			markups.setTitle(name);
		}
	}

	// ----------------------------------------------------------------------------
	// File and markup management - Files may contain one or more markup
	// sessions.
	// Sessions are identified by their unique session id, which is used as
	// key in hashmaps.

	/**
	 * Converts a markup document into a MarkupManager and populates the
	 * tracking collections.
	 * 
	 * @param files
	 *            array containing the markup document file to be converted.
	 * @return the MarkupManager populated with the markup from the files. Note
	 *         that more than one file can contain a session that has the same
	 *         ID.
	 */
	public MarkupManager parseFiles(DocumentFile[] files) {
		// The manager is created once; later calls load into the same manager, so sessions
		// accumulate across calls.
		if (markups == null) {
			markups = new MarkupManager();
			markups.addMarkupListener(changes);
		}
		loadFilesInto(markups, files);
		registerMarkups(markups);
		// Clears whatever the tracker recorded while the loaded sessions were being added to the
		// manager.
		resetChanges();
		return markups;
	}

	/**
	 * Clears the MarkupStateTracker used to track the state of the markups.
	 */
	public void resetChanges() {
		changes.clearAll();
	}

	/**
	 * Existing sessions stay in the manager; only the tracker is replaced, after the old one is
	 * detached.
	 */
	public void newChangeSession() {
		if (markups == null) {
			markups = new MarkupManager();
		} else {
			markups.removeMarkupListener(changes);
		}
		changes = new MarkupStateTracker();
		markups.addMarkupListener(changes);
		changes.clearAll();
	}

	/**
	 * Clears the list of markup files of origin for each markup session.
	 */
	public void clearMaps() {
		// markupsById is left as is.
		filesByMarkupId = new HashMap();
		markupIdsByFile = new HashMap();
	}

	// Utility method - loads markup files into MarkupManager and adds them
	// to the MarkupSession state.

	/**
	 * Loads markup files into the MarkupManager that was created for this
	 * session and adds them to the MarkupSession state.
	 * 
	 * @param manager
	 *            the MarkupManager object into which the markups in the files
	 *            should be loaded.
	 * @param files
	 *            the files containing the markups to be loaded into the
	 *            MarkupManager
	 */
	protected MarkupSession[] loadFilesInto(MarkupManager manager, DocumentFile files[]) {
		// Returns only the last file's parse result; null when files is null or the last parse
		// yielded nothing.
		MarkupSession[] mgrArray = null;
		if (files == null)
			return mgrArray;
		for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
			// Called per file, so each parse gets a fresh options map.
			prepareSymbolCache();
			mgrArray = loader.parseFile(files[fileIndex], parseOptions, this);
			if (mgrArray != null) {
				applyPermissions(mgrArray, files[fileIndex]);
				LinkedList ids = new LinkedList();
				for (int i = 0; i < mgrArray.length; i++) {
					DocumentFile[] fileArray = null;
					// An index already known from an earlier file means the same session spans
					// several files. For example, id 3 read from a.xml and then b.xml gives
					// filesByMarkupId[3] = [a, b], and the session is added to the manager only
					// once.
					if (filesByMarkupId.containsKey(new Integer(mgrArray[i].getIndex()))) {
						DocumentFile[] files2 = (DocumentFile[]) filesByMarkupId.get(new Integer(mgrArray[i].getIndex()));
						fileArray = new DocumentFile[files2.length + 1];
						for (int j = 0; j < files2.length; j++) {
							fileArray[j] = files2[j];
						}
						fileArray[fileArray.length - 1] = files[fileIndex];
					} else {
						// A new session is renumbered from the shared counter before it is added,
						// so ids stay unique across instances.
						mgrArray[i].setIndex(nextId());
						manager.addSession(mgrArray[i]);
						fileArray = new DocumentFile[] { files[fileIndex] };
					}
					filesByMarkupId.put(new Integer(mgrArray[i].getIndex()), fileArray);
					ids.add(new Integer(mgrArray[i].getIndex()));
				}
				// A file loaded twice replaces its earlier id list.
				markupIdsByFile.put(files[fileIndex], ids);
			}
		}
		return mgrArray;
	}

	/*
	 * Finds the first markup loaded from a file with the same base name as the
	 * given file.
	 */
	public com.alvozo.markup.MarkupSession findMarkupForFile(DocumentFile file) {
		com.alvozo.markup.MarkupSession markup = null;
		// Matches by name without extension, so plan.xml matches plan.xms.
		String loadedName = baseName(file);
		LinkedList ids;
		// Iterates a copy in hash order, so when several files share a base name, which one wins
		// is not fixed. Returns null when nothing matches. The matched file's id list must not be
		// empty.
		HashSet files = new HashSet(markupIdsByFile.keySet());
		Iterator it = files.iterator();
		while (it.hasNext()) {
			DocumentFile checkFile = (DocumentFile) it.next();
			String checkName = this.baseName(checkFile);
			if (loadedName.equals(checkName)) {
				ids = (LinkedList) markupIdsByFile.get(checkFile);
				Integer id = (Integer) ids.getFirst();
				markup = (com.alvozo.markup.MarkupSession) markupsById.get(id);
				break;
			}
		}
		return markup;
	}

	/*
	 * Utility method - removes the extension from the file and returns the
	 * resulting name.
	 */
	private String baseName(DocumentFile file) {
		String name = file.getName();
		// Only the last extension is removed: a.b.xml gives a.b.
		int i = name.lastIndexOf(".");
		if (i != -1) {
			name = name.substring(0, i);
		}
		return name;
	}

	/*
	 * Applies the document and markup permissions from the DocumentHandler and
	 * the document properties to the given markup sessions.
	 */
	protected void applyPermissions(com.alvozo.markup.MarkupSession[] mgrArray, DocumentFile document) {
		if (mgrArray == null)
			return;
		// If the handler throws or returns null, permissions fall back to "" and "author". An
		// empty document permission contains no "markup", so every session then becomes view-only.
		String documentPermissions = "";
		String defaultMarkupPermissions = "author";
		try {
			documentPermissions = documentHandler.getPermissions();
			if (documentPermissions == null)
				documentPermissions = "";
			defaultMarkupPermissions = documentHandler.getMarkupPermissions();
			if (defaultMarkupPermissions == null)
				defaultMarkupPermissions = "author";
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean docAllowsMarkup = true;
		// A substring test: any permission string containing "markup" allows markup.
		if (documentPermissions.indexOf("markup") == -1)
			docAllowsMarkup = false;

		// The file's MarkupPermissions property overrides the handler default. The value "file"
		// keeps the permission the parser read from the file.
		String permissions = document.getProperties().getProperty("MarkupPermissions", defaultMarkupPermissions);
		for (int i = 0; i < mgrArray.length; i++) {
			if (!permissions.equals("file")) {
				try {
					mgrArray[i].setPermission(permissions);
				} catch (Exception e) {
					// Leave the permission unchanged.
				}
			}
			// Applied after the per-file permission so that a document without markup rights
			// always ends in "view".
			if (!docAllowsMarkup) {
				try {
					mgrArray[i].setPermission("view");
				} catch (Exception e) {
					// Leave the permission unchanged.
				}
			}
		}
	}

	protected String rewriteName(String fileName) {
		String newName = fileName;
		int i = fileName.indexOf(".");
		if (i != -1) {
			String prefix = fileName.substring(0, i);
			// Replaces the three characters after the first dot with suffix, e.g. "a.xms.old" with
			// suffix "svg" gives "a.svg.old". Assumes at least three characters follow the first
			// dot.
			newName = prefix + "." + suffix + fileName.substring(i + 4, fileName.length());
		}
		return newName;
	}

	/**
	 * Gets the MarkupManager object associated with this markup session.
	 * 
	 * @return the MarkupManager that contains all of the markup sessions
	 *         associated with this markup session.
	 */
	public MarkupManager getMarkups() {
		return markups;
	}

	/**
	 * Sets the MarkupManager object that contains all of the markup sessions
	 * associated with this markup session.
	 * 
	 * @param markups
	 *            the MarkupManager containing all of the component markup
	 *            sessions associated with this markup session.
	 */
	public void setMarkups(MarkupManager markups) {
		this.markups = markups;
	}

	/**
	 * Rewrites the markup files if the file store has formats set.
	 * 
	 * @throws FileNotFoundException
	 *             if the file cannot be found
	 * @throws IOException
	 *             if the there is a problem reading or writing the file
	 * @throws Exception
	 *             if there is a problem accessing or analyzing the markups.
	 */
	public void saveIfNeeded() throws FileNotFoundException, IOException, Exception {
		/*
		 * Rewrite files if we have to parse and save due to a new file format
		 */
		if (fileStore.hasFormats()) {
			writeMarkupFiles();
		}
	}

	public abstract void saveMarkups(boolean saveCurrentOnly, boolean saveLegacyFormat, String suffix) throws Exception;

	public abstract void setActive(boolean active) throws Exception;

	public abstract void loadMarkups(String filename, String suffix, boolean saveLegacyFormat) throws Exception;

	public abstract byte[] getMarkupsXml() throws IOException;

	public abstract MarkupManager importMarkupsXml(byte[] xml, boolean replace) throws IOException;

	protected DocumentFile createTempDocument(String sessionName) throws Exception {
		File tempFile = tempFiles.createTempFile();
		// The file is removed when the JVM exits. The session name is used as both file names and
		// as MarkupSessionName.
		tempFile.deleteOnExit();
		DocumentFile tempDoc = new DocumentFilePrivate(sessionName, sessionName, tempFile, new Properties());
		tempDoc.getProperties().setProperty("MarkupSessionName", sessionName);
		return tempDoc;
	}

	protected HashSet collectChangedFiles() {
		HashSet changedFiles = new HashSet();
		// Includes every enabled session that has source files, whether or not the tracker
		// recorded a change.
		Set currentSet = new HashSet(Arrays.asList(markups.getSessions()));
		Iterator iterator = currentSet.iterator();
		while (iterator.hasNext()) {
			com.alvozo.markup.MarkupSession mgr = (MarkupSession) iterator.next();
			if (filesByMarkupId.containsKey(new Integer(mgr.getIndex())) && mgr.isEnabled()) {
				DocumentFile[] files = (DocumentFile[]) filesByMarkupId.get(new Integer(mgr.getIndex()));
				if (files == null)
					continue;
				for (int i = 0; i < files.length; i++) {
					changedFiles.add(files[i]);
				}
			}
		}
		return changedFiles;
	}

	protected void removeStaleFiles(HashSet changedFiles, boolean saveAsLegacy) throws Exception {
		// Files not in changedFiles are deleted. Each file's id list must be non-empty and its
		// first id must be in markupsById. The map entry is removed before deletion, so if
		// deletion throws, the remaining stale files stay mapped.
		HashSet staleFiles = new HashSet(markupIdsByFile.keySet());
		staleFiles.removeAll(changedFiles);
		Iterator iterator = staleFiles.iterator();
		while (iterator.hasNext()) {
			DocumentFile file = (DocumentFile) iterator.next();
			LinkedList ids = (LinkedList) markupIdsByFile.get(file);
			Integer ida = (Integer) ids.getFirst();
			com.alvozo.markup.MarkupSession mgr = (com.alvozo.markup.MarkupSession) markupsById.get(ida);
			file.getProperties().setProperty("MarkupSessionName", mgr.getName());
			markupIdsByFile.remove(file);
			documentHandler.deleteMarkupFile(file, saveAsLegacy);
		}
	}

	protected Set gatherFilesToSave(boolean saveCurrent) {
		Set currentFiles = new HashSet();
		// Removed ids run first: they drop the id from each file's list, so a file that held a
		// removed session is rewritten from its remaining ids. Pending ids follow, then non-local
		// files are dropped.
		collectCurrentFiles(currentFiles);

		collectActiveFiles(saveCurrent, currentFiles);

		removeNonLocalFiles(currentFiles);
		return currentFiles;
	}

	protected void collectCurrentFiles(Set currentFiles) {
		// Locks the collection the tracker returns, which only works if the tracker returns the
		// same instance each time.
		synchronized (changes.getRemovedIds()) {
			Iterator iterator = changes.getRemovedIds().iterator();
			while (iterator.hasNext()) {
				Integer id = (Integer) iterator.next();
				com.alvozo.markup.MarkupSession mgr = (com.alvozo.markup.MarkupSession) markupsById.get(id);
				if (mgr == null)
					continue; // Ignore stale ids.
				if (mgr.isEnabled()) {
					DocumentFile[] files = (DocumentFile[]) filesByMarkupId.get(new Integer(mgr.getIndex()));
					if (files == null)
						continue;
					for (int i = 0; i < files.length; i++) {
						DocumentFile file = files[i];
						if (markupIdsByFile.containsKey(file)) {
							// The removal passes the Integer object, so it uses remove(Object) by
							// value, not remove(int) by position.
							file.getProperties().setProperty("MarkupSessionName", mgr.getName());
							currentFiles.add(file);
							((LinkedList) markupIdsByFile.get(file)).remove(id);
						}
					}
				}
				// Runs for disabled sessions too; only their files are left out of the save.
				filesByMarkupId.remove(new Integer(mgr.getIndex()));
			}
		}
	}

	protected void collectActiveFiles(boolean saveCurrent, Set currentFiles) {
		synchronized (changes.getPendingIds()) {
			Iterator iterator = changes.getPendingIds().iterator();
			while (iterator.hasNext()) {
				Integer id = (Integer) iterator.next();
				com.alvozo.markup.MarkupSession mgr = (com.alvozo.markup.MarkupSession) markupsById.get(id);
				if (mgr == null)
					continue;
				// When saveCurrent is false, sessions the user cannot edit are skipped.
				if ((!saveCurrent) && (!mgr.canEdit()))
					continue;
				if (mgr.isEnabled()) {
					DocumentFile[] files = (DocumentFile[]) filesByMarkupId.get(new Integer(mgr.getIndex()));
					if (files == null)
						continue;
					for (int i = 0; i < files.length; i++) {
						DocumentFile file = files[i];
						// A file shared by several pending sessions keeps the name of the last one
						// visited.
						file.getProperties().setProperty("MarkupSessionName", mgr.getName());
						currentFiles.add(file);
					}
				}
			}
		}
	}

	protected void removeNonLocalFiles(Set currentFiles) {
		Iterator iterator = currentFiles.iterator();
		while (iterator.hasNext()) {
			DocumentFile file = (DocumentFile) iterator.next();
			if (!file.isLocal()) {
				// Removal goes through the iterator to avoid ConcurrentModificationException.
				iterator.remove();
			}
		}
	}

	/**
	 * Adds the markups in the given MarkupManager to the registration cache.
	 * 
	 * @param markups
	 *            the MarkupManager containing the markups to be registered.
	 */
	public void registerMarkups(MarkupManager markups) {
		if (markupsById == null) {
			markupsById = new HashMap();
		}
		com.alvozo.markup.MarkupSession[] sessions = markups.getSessions();
		for (int i = 0; i < sessions.length; i++) {
			// Keyed by the current index, so this must run after loadFilesInto has renumbered the
			// sessions.
			Integer idKey = new Integer(sessions[i].getIndex());
			markupsById.put(idKey, sessions[i]);
		}
	}

	/**
	 * Retrieves the current markup sessions that are associated with changes
	 * currently being tracked.
	 */
	public void refreshMarkups() {
		synchronized (changes.getSelectedIds()) {
			Iterator iterator = changes.getSelectedIds().iterator();
			while (iterator.hasNext()) {
				Integer id = (Integer) iterator.next();
				// Stores null for an id no longer in the manager; the collect methods skip such
				// entries.
				markupsById.put(id, findMarkupByKey(id));
			}
		}
		synchronized (changes.getPendingIds()) {
			Iterator iterator = changes.getPendingIds().iterator();
			while (iterator.hasNext()) {
				Integer id = (Integer) iterator.next();
				markupsById.put(id, findMarkupByKey(id));
			}
		}
	}

	/**
	 * Finds the markup session of the MarkupManager that has the given id.
	 * 
	 * @param key
	 *            the MarkupSession identifier.
	 * @return the MarkupSession object associated with the given identifier.
	 */
	public com.alvozo.markup.MarkupSession findMarkupByKey(Integer key) {
		com.alvozo.markup.MarkupSession session = null;
		// Linear scan; returns null when no session has the key. markups and key must not be null.
		com.alvozo.markup.MarkupSession[] sessions = markups.getSessions();
		int i = 0;
		for (i = 0; i < sessions.length; i++) {
			if (sessions[i].getIndex() == key.intValue()) {
				session = sessions[i];
				break;
			}
		}
		return session;
	}

	protected void writeMarkupFiles() throws FileNotFoundException, IOException, Exception {

		//  Write the markups to the document.
		ByteArrayOutputStream out = new ByteArrayOutputStream(10240);

		HashSet fileSet = new HashSet(markupIdsByFile.keySet());
		Iterator fileIterator = fileSet.iterator();
		while (fileIterator.hasNext()) {
			DocumentFile file = (DocumentFile) fileIterator.next();
			LinkedList ids = (LinkedList) markupIdsByFile.get(file);
			MarkupSession[] mgrArray = new MarkupSession[ids.size()];
			Iterator it2 = ids.iterator();
			for (int i = 0; i < mgrArray.length; i++) {
				Integer id = (Integer) it2.next();
				mgrArray[i] = (MarkupSession) markupsById.get(id);
			}

			prepareSymbolCache();
			// Each file's id list must be non-empty; the first session's name names the written
			// stream.
			writeMarkupStream(out, mgrArray, mgrArray[0].getName());
			out.reset();
		}
	}

	protected abstract void writeMarkupStream(ByteArrayOutputStream out, MarkupSession[] mgrArray, String name) throws Exception;

	protected void prepareSymbolCache() {
		if (symbolCacheRef != null) {
			//  Add remote symbol cache to the parse options.
			parseOptions = new HashMap();
			// The cache is weakly held and may already have been collected, in which case the
			// option is null.
			parseOptions.put("SymbolCache", (RemoteSymbolCache) symbolCacheRef.get());
		}
	}

	public abstract ClientFile[] markupToFiles(int id, String fname, String format) throws FileNotFoundException, IOException;

	public Vector loadMarkupsFromFiles(DocumentFile[] files) {
		if (files == null)
			return null;
		Vector mgrs = new Vector();
		com.alvozo.markup.MarkupSession[] mgrArray = null;
		for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
			prepareSymbolCache();
			// Unlike loadFilesInto, every session gets a new id and nothing is recorded in the
			// maps or the manager. Returns an empty Vector when nothing parses.
			mgrArray = loader.parseFile(files[fileIndex], parseOptions, this);
			if (mgrArray != null) {
				applyPermissions(mgrArray, files[fileIndex]);
				for (int i = 0; i < mgrArray.length; i++) {
					mgrArray[i].setIndex(nextId());
					mgrs.add(mgrArray[i]);
				}
			}
		}
		return mgrs;
	}

	public com.alvozo.markup.MarkupSession findMarkupById(int id) {
		com.alvozo.markup.MarkupSession markup = null;
		HashSet markupSet = new HashSet(Arrays.asList(markups.getSessions()));
		for (Iterator iterator = markupSet.iterator(); iterator.hasNext();) {
			com.alvozo.markup.MarkupSession mgr = (com.alvozo.markup.MarkupSession) iterator.next();
			if (mgr.getIndex() == id) {
				markup = mgr;
				break;
			}
		}
		return markup;
	}

	/**
	 * @return the next markup session id.
	 */
	public synchronized int nextId() {
		// idCounter is static and shared by every instance, so the lock is on the class; the
		// synchronized method alone only locks this instance.
		synchronized (AbstractMarkupSession.class) {
			return idCounter++;
		}
	}

	public boolean isMarkupFile(DocumentFile file) {
		InputStream partialContent = null;
		try {
			partialContent = file.getInputStream();
		} catch (Exception e) {
			//  if it can't be opened, assume it's not a markup file.
			return false;
		}

		byte[] startBuffer = new byte[1024];
		try {
			// A single read may fill fewer than 1024 bytes; the rest of the buffer stays zero.
			// Bytes are decoded with the platform default charset.
			partialContent.read(startBuffer);
			partialContent.close();
			if (!looksLikeMarkup(new String(startBuffer))) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean isMarkupStream(InputStream is) {
		byte[] startBuffer = new byte[1024];
		if (is.markSupported()) {
			// The mark limit of 2048 covers the 1024-byte read, so reset returns the stream to its
			// start for the caller to parse.
			is.mark(2048);
			try {
				is.read(startBuffer);
				is.reset();
				if (!looksLikeMarkup(new String(startBuffer))) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		} else {
			/*
			 * Input stream does not support marking. Assume no.
			 */
			return false;
		}
		return true;
	}

	public abstract boolean looksLikeMarkup(String buffer);

	public void setOption(String option) {
		// Any parsed format makes saveIfNeeded rewrite all markup files.
		fileStore.parseFormats(option);
	}

	public void copyStateFrom(AbstractMarkupSession session) {
		// Shares the same tracker and map instances, so later changes through either session
		// affect both. The MarkupManager is not taken over.
		changes = session.changes;
		filesByMarkupId = session.filesByMarkupId;
		markupIdsByFile = session.markupIdsByFile;
		markupsById = session.markupsById;
	}

}
