/*
 * Serves one viewing session from the local file system, and also acts as the factory that builds
 * such handlers. The handler constructor resolves the original files from the settings or the
 * client files, picks a markup folder and collects the markup files. Later calls store, replace
 * and delete markup files in that list under the object's lock. Cache calls map ids to files: ids
 * starting "F." go to a per-font folder, and other ids go to the document's cache folder, which
 * getDocCacheID must set first. Thumbnails are keyed on the first original's name, time stamp and
 * size.
 */
package com.alvozo.serverapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.Vector;

/**
 * StandardServerAPI - the built-in DocumentHandlerFactory and its
 * DocumentHandler, which serves a viewing session from the local file
 * system: the original files named in the session settings (or sent by the
 * client), the markup files beside them, the symbol files, and the caches
 * of DocumentHandler.properties, which a CacheManager ages and caps daily.
 */
public class StandardServerAPI implements DocumentHandlerFactory, DocumentHandler {
    /** The CacheManager of the cache folders */
    static CacheManager cacheManager = null;

    /** The settings of DocumentHandler.properties */
    static Properties handlerProperties = new Properties();
    static {
        // A missing resource leaves handlerProperties empty, so every lookup falls back to its
        // default, such as "Symbols" for SymbolDir or "false" for UseCache; a load failure is only
        // printed.
        try {
            InputStream is = ClassLoader.getSystemResourceAsStream("DocumentHandler.properties");
            if (is != null) {
                handlerProperties.load(is);
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-session state; when no original file is found, originalFiles stays empty and markupDir,
     * saveDir and markupPrefix stay null, which the save methods detect through saveDir.
     */
    Properties settings = new Properties();
    Logger log;
    ClientFile[] clientFiles = new ClientFile[0];
    DocumentFile[] originalFiles = new DocumentFile[0];
    /**
     * Used under the object's lock by the synchronized methods; storeMarkupFile replaces the entry
     * whose id equals the stored file's absolute path.
     */
    Vector markupFiles = new Vector();
    File markupDir;
    File saveDir;
    String markupPrefix;
    /**
     * Set by getDocCacheID; docKey is the cache folder's name and is put into every id from
     * getNewCacheID.
     */
    File docCacheDir = null;
    String docKey = null;

    /**
     * Constructor of the factory: starts the CacheManager once, checking
     * the cache version, then clearing and capping the caches once a day.
     */
    public StandardServerAPI() {
        // The class lock lets only the first factory start the shared CacheManager and its daemon
        // timer; the first run starts at once (delay 0), then repeats every DAY_IN_MILLISECONDS.
        synchronized (StandardServerAPI.class) {
            if (cacheManager == null) {
                cacheManager = new CacheManager(true);
                new Timer(true).schedule(cacheManager, 0, CacheManager.DAY_IN_MILLISECONDS);
            }
        }
    }

    /**
     * Constructor of the DocumentHandler of a session.
     * @param settings - session settings: OriginalFiles and MarkupFiles (separated
     *                   by ';'), OriginalFilePath, MarkupFilePath, NewMarkupSaveDir,
     *                   MarkupFileNamePrefix, OriginalFileProperties[i], LoadProperties,
     *                   XRefPath, Permissions, MarkupPermissions
     * @param log - session Logger, or null
     * @param files - files sent by the client, or null
     */
    StandardServerAPI(Properties settings, Logger log, ClientFile[] files) throws Exception {
        // Null settings or files become empty ones, so the rest of the constructor and later
        // lookups need no null checks.
        this.settings = settings == null ? new Properties() : settings;
        this.log = log;
        this.clientFiles = files == null ? new ClientFile[0] : files;

        Vector originals = new Vector();
        String names = this.settings.getProperty("OriginalFiles");
        // Without OriginalFiles, each client file becomes an original, named by its path plus its
        // name, with properties from OriginalFileProperties at the same index.
        if (names == null) {
            for (int i = 0; i < clientFiles.length; i++) {
                originals.add(openFile(clientFiles[i].getPath() + clientFiles[i].getName(), null, parseProperties("OriginalFileProperties[" + i + "]")));
            }
        } else {
            // Each ';'-separated name is trimmed and resolved against OriginalFilePath; the i-th
            // token takes OriginalFileProperties[i], so "a.pdf;b.pdf" uses indexes 0 and 1. A name
            // that openFile can't find throws and aborts the constructor.
            StringTokenizer st = new StringTokenizer(names, ";");
            for (int i = 0; st.hasMoreTokens(); i++) {
                originals.add(openFile(st.nextToken().trim(), this.settings.getProperty("OriginalFilePath"), parseProperties("OriginalFileProperties[" + i + "]")));
            }
        }
        originalFiles = new DocumentFile[originals.size()];
        originals.copyInto(originalFiles);
        // With no original files the handler has no markup folder, so addMarkupFile and
        // saveNativeMarkups throw APIException because saveDir is null.
        if (originalFiles.length == 0) {
            return;
        }

        // The markup files lie beside the first original, or in MarkupDir
        String path = this.settings.getProperty("MarkupFilePath");
        // Priority: the MarkupFilePath setting, then the folder of a local first original, then
        // MarkupDir of DocumentHandler.properties, which defaults to "Markups".
        if (path != null) {
            markupDir = new File(path);
        } else if (originalFiles[0].isLocal()) {
            markupDir = originalFiles[0].getLocalFile().getAbsoluteFile().getParentFile();
        } else {
            markupDir = new File(handlerProperties.getProperty("MarkupDir", "Markups"));
        }
        path = this.settings.getProperty("NewMarkupSaveDir");
        saveDir = path == null ? markupDir : new File(path);
        // The default prefix is the first original's name plus a dot, so for plan.pdf new markups
        // are stored as plan.pdf. followed by their name.
        markupPrefix = this.settings.getProperty("MarkupFileNamePrefix", originalFiles[0].getName() + ".");

        names = this.settings.getProperty("MarkupFiles");
        // Listed markup files are resolved against markupDir and throw like originals when
        // missing. Otherwise the folder is scanned through a MarkupFilenameFilter built from the
        // prefix, and the names are sorted; a folder that can't be listed gives no files.
        if (names != null) {
            StringTokenizer st = new StringTokenizer(names, ";");
            while (st.hasMoreTokens()) {
                markupFiles.add(openFile(st.nextToken().trim(), markupDir.getPath(), new Properties()));
            }
        } else {
            String[] list = markupDir.list(new MarkupFilenameFilter(markupPrefix));
            if (list != null) {
                Arrays.sort(list);
                for (int i = 0; i < list.length; i++) {
                    File file = new File(markupDir, list[i]);
                    markupFiles.add(new DocumentFilePublic(file.getAbsolutePath(), file.getName(), file, new Properties()));
                }
            }
        }
    }

    /**
     * Each call builds an independent handler; the form with only settings has no log and no
     * client files.
     */
    public DocumentHandler createDocumentHandler(Properties settings, Logger log, ClientFile[] files) throws Exception {
        return new StandardServerAPI(settings, log, files);
    }

    public DocumentHandler createDocumentHandler(Properties settings) throws Exception {
        return new StandardServerAPI(settings, null, null);
    }

    /**
     * Opens a file by name: a file of this server, else a file sent by the
     * client, else a URL.
     */
    DocumentFile openFile(String name, String dir, Properties properties) throws Exception {
        // A relative name is placed under dir when one is given. An existing file there wins, then
        // a client file matching by full path or by file name alone, then any name containing
        // "://", taken as a URL named by the text after its last '/'.
        File file = new File(name);
        if (!file.isAbsolute() && dir != null) {
            file = new File(dir, name);
        }
        if (file.isFile()) {
            return new DocumentFilePublic(file.getAbsolutePath(), file.getName(), file, properties);
        }
        for (int i = 0; i < clientFiles.length; i++) {
            ClientFile clientFile = clientFiles[i];
            String clientPath = clientFile.getPath() + clientFile.getName();
            if (clientPath.equals(name) || clientFile.getName().equals(file.getName())) {
                // The client file's length and modification time are written into the caller's
                // properties object, which is changed in place.
                properties.setProperty("ClientFileLength", Long.toString(clientFile.length()));
                properties.setProperty("ClientFileLastModified", Long.toString(clientFile.lastModified()));
                return new DocumentFileClient(clientPath, clientFile.getName(), clientFile, properties);
            }
        }
        if (name.indexOf("://") != -1) {
            return new DocumentFileURL(name, name.substring(name.lastIndexOf('/') + 1), new URL(name), properties);
        }
        throw new FileNotFoundException(name);
    }

    /**
     * Parses a setting of the form name=value;name=value.
     */
    Properties parseProperties(String key) {
        // Pairs without '=' are skipped and a value keeps any later '=', so "a=1;b;c=x=y" gives
        // a=1 and c=x=y; an unset key gives empty properties.
        Properties properties = new Properties();
        String value = settings.getProperty(key);
        if (value != null) {
            StringTokenizer st = new StringTokenizer(value, ";");
            while (st.hasMoreTokens()) {
                String pair = st.nextToken();
                int p = pair.indexOf('=');
                if (p != -1) {
                    properties.setProperty(pair.substring(0, p), pair.substring(p + 1));
                }
            }
        }
        return properties;
    }

    /**
     * Makes a name usable as a file name.
     */
    static String safeName(String name) {
        // Each of the characters \ / : * ? " < > | becomes '_', so "D.a:b" becomes "D.a_b"; dots
        // are kept.
        StringBuffer buffer = new StringBuffer(name);
        for (int i = 0; i < buffer.length(); i++) {
            if ("\\/:*?\"<>|".indexOf(buffer.charAt(i)) != -1) {
                buffer.setCharAt(i, '_');
            }
        }
        return buffer.toString();
    }

    static byte[] readFile(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    static void writeFile(File file, byte[] content) throws Exception {
        // Parent folders are created first, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }

    /**
     * Sends an event to the session log.
     */
    void event(String event) {
        // Logging is best effort: with no log, or when the log throws RemoteException, the event
        // is dropped and the operation goes on.
        if (log != null) {
            try {
                log.event(event);
            } catch (RemoteException e) {
            }
        }
    }

    public DocumentFile[] getOriginalFiles() {
        return originalFiles;
    }

    public synchronized DocumentFile[] getMarkupFiles() {
        // Returns a new array, so callers can't alter the list, and the lock keeps the copy
        // consistent with concurrent saves.
        DocumentFile[] files = new DocumentFile[markupFiles.size()];
        markupFiles.copyInto(files);
        return files;
    }

    public SymbolFile getSymbolFile(int iReference) throws Exception {
        // The index selects among SymbolDir's names sorted alphabetically; a missing folder gives
        // a null list and throws like an index out of range.
        String[] list = new File(handlerProperties.getProperty("SymbolDir", "Symbols")).list();
        if (list == null || iReference < 0 || iReference >= list.length) {
            throw new FileNotFoundException("Symbol " + iReference);
        }
        Arrays.sort(list);
        return getSymbolFile(list[iReference]);
    }

    public SymbolFile getSymbolFile(String sFileReference) throws Exception {
        File file = new File(sFileReference);
        if (!file.isAbsolute()) {
            file = new File(handlerProperties.getProperty("SymbolDir", "Symbols"), sFileReference);
        }
        if (!file.isFile()) {
            throw new FileNotFoundException(sFileReference);
        }
        // The description is the file name without its last extension, so "valve.dwg" gives
        // "valve"; ".hidden", whose only dot is first, stays whole.
        String description = file.getName();
        if (description.lastIndexOf('.') > 0) {
            description = description.substring(0, description.lastIndexOf('.'));
        }
        // The reference is kept as given, relative or absolute, as the symbol file's source.
        return new SymbolFile(new DocumentFilePublic(file.getAbsolutePath(), file.getName(), file, new Properties()), sFileReference, description);
    }

    /**
     * Resolves a reference beside the source file, else in the XRefPath folders.
     */
    public DocumentFile resolveXref(DocumentFile source, String sSymbolPath) throws Exception {
        // Folders are tried in order: the source's own folder when it is local, then each trimmed
        // XRefPath entry. The first existing file wins, and an absolute path is accepted only
        // after all of them.
        Vector dirs = new Vector();
        if (source != null && source.isLocal()) {
            dirs.add(source.getLocalFile().getAbsoluteFile().getParent());
        }
        StringTokenizer st = new StringTokenizer(settings.getProperty("XRefPath", ""), ";");
        while (st.hasMoreTokens()) {
            dirs.add(st.nextToken().trim());
        }
        for (int i = 0; i < dirs.size(); i++) {
            File file = new File((String) dirs.get(i), sSymbolPath);
            if (file.isFile()) {
                return new DocumentFilePublic(file.getAbsolutePath(), file.getName(), file, new Properties());
            }
        }
        File file = new File(sSymbolPath);
        if (file.isAbsolute() && file.isFile()) {
            return new DocumentFilePublic(file.getAbsolutePath(), file.getName(), file, new Properties());
        }
        throw new FileNotFoundException(sSymbolPath);
    }

    public synchronized void closeDocument() {
        // Each original and markup file is released through its cleanup under the lock.
        for (int i = 0; i < originalFiles.length; i++) {
            originalFiles[i].cleanup();
        }
        for (int i = 0; i < markupFiles.size(); i++) {
            ((DocumentFile) markupFiles.get(i)).cleanup();
        }
    }

    /**
     * Stores a markup file beside the originals as prefix + name + extension,
     * replacing a stored file of the same name.
     */
    public synchronized DocumentFile addMarkupFile(DocumentFile markupFile, String userName, boolean bConvert) throws Exception {
        // saveDir is null only when the constructor found no original file.
        if (saveDir == null) {
            throw new APIException("No document to add markups to");
        }
        String name = markupFile.getName();
        // A user name not already at the end is appended, so "notes.xml" by user "u1" is stored as
        // the prefix plus "notes.xml.u1", with unusable characters turned into '_'.
        if (userName != null && !name.endsWith("." + userName)) {
            name = name + "." + userName;
        }
        return storeMarkupFile(new File(saveDir, markupPrefix + safeName(name)), markupFile);
    }

    public synchronized DocumentFile replaceMarkupFile(DocumentFile removeFile, DocumentFile addFile, boolean bConvert) throws Exception {
        // Only a local file from this session's list is overwritten in place; otherwise the new
        // content is added as a fresh file without a user suffix, and the old file is kept.
        if (!markupFiles.contains(removeFile) || !removeFile.isLocal()) {
            return addMarkupFile(addFile, null, bConvert);
        }
        return storeMarkupFile(removeFile.getLocalFile(), addFile);
    }

    DocumentFile storeMarkupFile(File file, DocumentFile content) throws Exception {
        // The file is written before the list changes, so a failed write leaves the list as it
        // was.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        content.writeToOutputStream(out);
        out.close();
        // Dropping the earlier entry for the same path lists a replaced file once, at the end.
        for (int i = 0; i < markupFiles.size(); i++) {
            DocumentFile old = (DocumentFile) markupFiles.get(i);
            if (file.getAbsolutePath().equals(old.getId())) {
                markupFiles.remove(i);
                break;
            }
        }
        // The properties are copied, so the stored entry doesn't share the content's properties
        // object.
        Properties properties = new Properties();
        if (content.getProperties() != null) {
            properties.putAll(content.getProperties());
        }
        DocumentFile stored = new DocumentFilePublic(file.getAbsolutePath(), file.getName(), file, properties);
        markupFiles.add(stored);
        event("Markup file saved: " + file.getName());
        return stored;
    }

    /**
     * Deletes a markup file of the session; other files are left alone.
     */
    public synchronized void deleteMarkupFile(DocumentFile removeFile, boolean remove) throws Exception {
        // Only a file that was in this session's list and is local is deleted from disk; other
        // files are left in place.
        if (markupFiles.remove(removeFile) && removeFile.isLocal()) {
            removeFile.getLocalFile().delete();
            event("Markup file deleted: " + removeFile.getName());
        }
    }

    /**
     * Saves markups converted to a native format beside the markup files.
     */
    public void saveNativeMarkups(byte[] markups, String markupFile, int iPageNum, String sSaveAsName) throws Exception {
        if (saveDir == null) {
            throw new APIException("No document to save markups to");
        }
        // The name joins the markup file, the page and the save-as name, so "m.xml", page 3 and
        // "dxf" give the prefix plus "m.xml.3.dxf".
        writeFile(new File(saveDir, markupPrefix + safeName(markupFile + "." + iPageNum + "." + sSaveAsName)), markups);
    }

    public Properties getSessionProperties() {
        return settings;
    }

    public Properties getLoadProperties() {
        // Parsed again from the LoadProperties setting on every call.
        return parseProperties("LoadProperties");
    }

    /**
     * No other system takes messages from the built-in handler: the
     * message is logged and nothing is returned.
     */
    public Object handleMessage(Object convertMessageResponse) {
        event("Message: " + convertMessageResponse);
        return null;
    }

    public void notifyMeeting(String sMeetingID, String sMeetingDisplayName, String sCDServer, String sSSOHeadlessAuth, String sEID) {
        event("Meeting " + sMeetingID + " (" + sMeetingDisplayName + ") waiting on " + sCDServer);
    }

    public String getThumbnailLabel(int pageNum) {
        return Integer.toString(pageNum);
    }

    /**
     * The thumbnails of a document lie in ThumbnailCacheDir, in a folder
     * named by the first original file, its time stamp and size.
     */
    File thumbnailFile(int iPageNumber, int width, int height) {
        // Reads originalFiles[0], so the callers check first that an original exists. For page 2
        // at 120x90 the file is 2_120x90.jpg in a folder named timestamp_size, so a changed
        // original gets a new folder.
        DocumentFile source = originalFiles[0];
        File dir = new File(new File(cacheManager.thumbnailCacheDir, safeName(source.getName())), source.getTimeStamp() + "_" + source.getSize());
        return new File(dir, iPageNumber + "_" + width + "x" + height + ".jpg");
    }

    public byte[] getPageAsThumbnail(int iPageNumber, int width, int height) throws Exception {
        // No original and no stored image both give null rather than an error.
        if (originalFiles.length == 0) {
            return null;
        }
        File file = thumbnailFile(iPageNumber, width, height);
        if (!file.isFile()) {
            return null;
        }
        return readFile(file);
    }

    public void savePageThumbnail(byte[] bImage, int iPageNumber, int width, int height) throws Exception {
        if (originalFiles.length > 0) {
            writeFile(thumbnailFile(iPageNumber, width, height), bImage);
        }
    }

    public String resolveVariable(String sVariableName, String defaultValue) {
        return settings.getProperty(sVariableName, defaultValue);
    }

    public String getPermissions() {
        // The session setting wins, then DocumentHandler.properties, then "view"; markup
        // permissions default to "author" in the same way.
        return settings.getProperty("Permissions", handlerProperties.getProperty("Permissions", "view"));
    }

    public String getMarkupPermissions() {
        return settings.getProperty("MarkupPermissions", handlerProperties.getProperty("MarkupPermissions", "author"));
    }

    public boolean useCache() {
        // Only the exact value "true" turns the cache on.
        return handlerProperties.getProperty("UseCache", "false").equals("true");
    }

    /**
     * Finds the document's cache folder in DocumentCacheDir through the
     * .idx files beside the folders, or (with create) creates a new one.
     * @param docId - not used, the first original file names the document
     * @param prefix - prefix of the id, "D." when null
     * @param create - true to create a new cache folder for the document
     * @return the document cache id, or null if the document is not cached
     */
    public synchronized String getDocCacheID(long docId, String prefix, boolean create) throws Exception {
        if (originalFiles.length == 0) {
            return null;
        }
        DocumentFile source = originalFiles[0];
        // The bucket folder is named by the first original's safe name, so documents with the same
        // name share a bucket and are told apart by the file name stored in each .idx file.
        String fileName = String.valueOf(source.getId());
        File bucket = new File(cacheManager.documentCacheDir, safeName(source.getName()));
        File[] indexFiles = bucket.listFiles();
        for (int i = 0; indexFiles != null && i < indexFiles.length; i++) {
            if (!indexFiles[i].getName().endsWith(".idx")) {
                continue;
            }
            CacheDocumentIndex index;
            try {
                // An index file that can't be read as a CacheDocumentIndex is skipped.
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(indexFiles[i]));
                index = (CacheDocumentIndex) in.readObject();
                in.close();
            } catch (Exception e) {
                continue;
            }
            if (!index.getFileName().equals(fileName)) {
                continue;
            }
            File dir = new File(index.getDocCacheDir());
            // A folder is reused only when create is false, the folder exists, and the index's
            // time stamp and length match the original; touching it marks it as recently used.
            if (!create && dir.isDirectory() && index.lastModified() == source.getTimeStamp() && index.length() == source.getSize()) {
                docCacheDir = dir;
                docKey = dir.getName();
                dir.setLastModified(System.currentTimeMillis());
                return index.getDocCacheID();
            }
            // out of date, or replaced by a new folder
            CacheManager.DeleteCacheElement(dir);
        }
        if (!create) {
            return null;
        }
        // Folder names are the current time in base 36, raised by one until unused, so a time of
        // 1000 gives "rs" if that name is free.
        long time = System.currentTimeMillis();
        do {
            docCacheDir = new File(bucket, Long.toString(time++, 36));
        } while (docCacheDir.exists());
        docCacheDir.mkdirs();
        docKey = docCacheDir.getName();
        // With a null prefix the id is "D." followed by the folder name.
        String id = (prefix == null ? "D." : prefix) + docKey;
        // The index file sits beside the folder as its path plus ".idx", which is where the bucket
        // scan above finds it.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(docCacheDir.getPath() + ".idx"));
        out.writeObject(new CacheDocumentIndex(source, fileName, id, docCacheDir.getPath()));
        out.close();
        return id;
    }

    /**
     * Makes the id of an object of the document from its number.
     */
    public synchronized String getNewCacheID(long id, String prefix) {
        // Without a cache key the id is prefix + id; with key "rs", prefix "P." and id 7 it is
        // "P.rs.7".
        return prefix + (docKey == null ? "" : docKey + ".") + id;
    }

    public String getFontCacheID(String sFontName, short siItalicsName, String sColorName) {
        // The font name's dots become '_', so a valid id keeps the font between "F." and the next
        // dot; "Arial", italics 0 and "red" give "F.Arial.0.red".
        return "F." + safeName(sFontName).replace('.', '_') + "." + siItalicsName + "." + safeName(String.valueOf(sColorName));
    }

    /**
     * Fonts lie in FontCacheDir in a folder per font and id; the other
     * objects in the document's cache folder.
     */
    synchronized File cacheFile(String sCacheID) throws Exception {
        String name = safeName(sCacheID);
        if (sCacheID.startsWith("F.")) {
            // For "F.Arial.0.red" the font part is "Arial", and the file is F.Arial.0.red inside a
            // folder of the same name in FontCacheDir/Arial.
            String font = name.substring(2, name.indexOf('.', 2));
            return new File(new File(new File(cacheManager.fontCacheDir, font), name), name);
        }
        // Ids other than fonts need getDocCacheID to have set the cache folder first.
        if (docCacheDir == null) {
            throw new APIException("No document cache for " + sCacheID);
        }
        return new File(docCacheDir, name);
    }

    public void saveCacheObject(byte[] bContent, String sCacheID) throws Exception {
        writeFile(cacheFile(sCacheID), bContent);
    }

    public byte[] getCacheObject(String sCacheID) throws Exception {
        File file = cacheFile(sCacheID);
        if (!file.isFile()) {
            return null;
        }
        // Touching the parent folder marks the entry as used: for a font this is its per-id
        // folder, for a document object the document's cache folder.
        file.getParentFile().setLastModified(System.currentTimeMillis());
        return readFile(file);
    }

    public boolean checkCacheObject(String sCacheID) throws Exception {
        File file = cacheFile(sCacheID);
        if (!file.isFile()) {
            return false;
        }
        file.getParentFile().setLastModified(System.currentTimeMillis());
        return true;
    }

    public boolean deleteCacheObject(String sCacheID) throws Exception {
        // Returns false when the file is missing or can't be deleted.
        return cacheFile(sCacheID).delete();
    }
}
