package com.alvozo.coreserver;

import com.alvozo.cache2.Document2;
import com.alvozo.doc.bridge.BridgeIndex;
import com.alvozo.doc.bridge.NativeWrapper;
import com.alvozo.license.LicenseRecord;
import com.alvozo.markup.MarkupObject;
import com.alvozo.markup.MarkupRoot;
import com.alvozo.markup.SymbolCache;
import com.alvozo.markup.SymbolElement;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupSession;
import com.alvozo.markup.server.RemoteSymbolCache;
import com.alvozo.markup.server.RemoteSymbolCacheImpl;
import com.alvozo.serverapi.ClientFile;
import com.alvozo.serverapi.DocumentFile;
import com.alvozo.serverapi.DocumentFileClient;
import com.alvozo.serverapi.DocumentHandler;
import com.alvozo.util.Config;
import com.alvozo.util.Status;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Server-side session of one client.  Holds the document, the svg and xms
 * markup handlers and the session's temporary files.
 */
public class RemoteSessionImpl extends UnicastRemoteObject
                               implements RemoteSession, Unreferenced
{
	// Used as the suffix for the temp directory for this session
    static long tempDirSuffix;
	static {
		Random random = new Random();
		tempDirSuffix = random.nextInt(100000000);
	}

    DocumentHandler documentHandler = null;
    AbstractMarkupSession activeHandler;
    AbstractMarkupSession svgHandler;
    AbstractMarkupSession xmsHandler;
    MarkupSessionFactory activeFormat;
    MarkupSessionFactory svgFormat;
    MarkupSessionFactory xmsFormat;
    DocumentFile[] markupFiles;
    Vector filePaths;
    Vector fileProperties;
    File tempDir;
    Document2 document;
    MarkupManager markups;
    Map fileByPath;
    RemoteSymbolCache symbolCache;
    DocumentFile[] originalFiles;
    String markupFormat;
    boolean convertMarkupFormat;

    // Configuration shared by all sessions
    static Config serverConfig;
    static {
        serverConfig = Config.load("CoreServer");
    }

    static Config documentConfig;
    static String defaultMarkupFormat;
    static boolean defaultConvertMarkup;
    static {
        documentConfig = Config.load("Document");
        defaultMarkupFormat = documentConfig.getString("MarkupFileFormat", "svg");
        defaultConvertMarkup = new Boolean(documentConfig.getString("ConvertMarkupFileFormat", "false")).booleanValue();
    }

    /**
     * Used to access the suffix for the temporary directory.
     */
    static Object tempDirLock = new Object();

    // Counter used to number the sessions
    static long sessionCounter = 0;
    long sessionId;

    // Server which created this session
    CoreServerImpl server;

    // Current selection indices.
    IndexSelection selection;

    // Time of the last access, in milliseconds
    long lastAccessTime;

    /**
     * Used to initialize the environment for a given session.
     * @param settings settings used for the document handler and the markups
     * @param clientInfo context info about the client running this session
     * @param server reference to the server which created this session
     * @param files the files used to configure the document handler
     */
    public RemoteSessionImpl (Properties settings, Properties clientInfo, CoreServerImpl server, ClientFile[] files)
                throws Exception
    {
        this.server = server;
        tempDir = null;

        filePaths = new Vector();
        fileProperties = new Vector();

        fileByPath = new Hashtable();

        // Get the session ID
        synchronized (server.requests) {
            sessionId = sessionCounter++;
        }

        String id = (String)clientInfo.get("ID");
        String host = (String)clientInfo.get("HOST");

        // Create the document handler
        RemoteSessionLogger remoteLogger = new RemoteSessionLogger(id, host);
        this.documentHandler = server.documentHandler.createDocumentHandler(settings, remoteLogger, files);

        // Create the remote symbol cache
        this.symbolCache = new RemoteSymbolCacheImpl(this.documentHandler, this);

        // Set up the markup format
        this.markupFormat = getMarkupFormat(settings);

        // Set up the svg/xms handlers.
        this.convertMarkupFormat = shouldConvertMarkupFormat(settings);
        this.svgFormat = server.selectBridge("svg");
        this.xmsFormat = server.selectBridge("xms");
        this.svgHandler = svgFormat.createWithCache(documentHandler, symbolCache);
        this.xmsHandler = xmsFormat.createWithCache(documentHandler, symbolCache);
        svgHandler.copyStateFrom(xmsHandler);

        this.activeFormat = markupFormat.equalsIgnoreCase("svg") ? svgFormat : xmsFormat;
        this.activeHandler = markupFormat.equalsIgnoreCase("svg") ? svgHandler : xmsHandler;

        // Set the default native format
        String nativeFormat = (String)settings.get("NativeMarkupFormat");
        if (nativeFormat != null)
            activeHandler.setOption(nativeFormat);

        // Load the original and markup files
        loadFiles(settings);

        // Collect what is needed to open the document.
        Properties sessionProperties = documentHandler.getSessionProperties();
        Properties loadProperties = documentHandler.getLoadProperties();

        String[] paths = new String[filePaths.size()];
        Properties[] pathProperties = new Properties[filePaths.size()];
        for(int i = 0; i < filePaths.size(); i++) {
            paths[i] = ((File)filePaths.elementAt(i)).getAbsolutePath();
            pathProperties[i] = (Properties)fileProperties.elementAt(i);
        }

        String edition = server.getEdition();
        boolean mdi = settings.getProperty("MDI", "false").equals("true");
        boolean useCache = this.documentHandler.useCache();

        selection = new IndexSelection();

        // Ask each loader in turn until one returns a document
        for(ListIterator iter = server.bridges.listIterator(); iter.hasNext(); ) {
            MarkupLoader loader = (MarkupLoader)iter.next();
            try {
                document = loader.loadDocument(sessionProperties, loadProperties, paths, pathProperties, edition, mdi, useCache, selection, fileByPath, this.documentHandler, new XrefResolverImpl(this));
                if(document == null)
                    continue;

                break;
            } catch(UnsupportedFileFormatException e) {
                ;
            }
        }
        if(document == null)
            throw new UnsupportedFileFormatException();

        document.setHandler(this.documentHandler);

        // Set up the markups from the input files
        markups = svgHandler.parseFiles(markupFiles);
        xmsHandler.setMarkups(markups);
        xmsHandler.parseFiles(markupFiles);

        // Add this session to the list of active sessions
        server.requests.add(this);

        this.lastAccessTime = Calendar.getInstance().getTime().getTime();
    }

    /**
    * Update this session's last access time
    */
    public void touch() {
        lastAccessTime = Calendar.getInstance().getTime().getTime();
    }

    // Get the markup format to use for this session
    protected String getMarkupFormat(Properties prop) {
        String format = defaultMarkupFormat;
        String value = prop.getProperty("MarkupFileFormat");
        if(value != null)
            format = value;
        return format;
    }

    // Determine if we should convert the markup format on save
    protected boolean shouldConvertMarkupFormat(Properties prop) {
        boolean convertMarkup = defaultConvertMarkup;
        String value = prop.getProperty("ConvertMarkupFileFormat");
        if(value != null) {
            if(value.equalsIgnoreCase("true"))
                convertMarkup = true;
            else
                convertMarkup = false;
        }
        return convertMarkup;
    }

    /**
    * Get the version of the native image library.
    * @return version of the image library used in this session
    */
    public String getIMVersion() {
        return NativeWrapper.getImageLibVer();
    }

    // Creates a session wrapper for the given license; markup is enabled
    // only when the document handler grants the markup permission.
    public RemoteSessionApi createSession(LicenseRecord license) {
        RemoteSessionApi session = new RemoteSessionWrapper(this, document, markups, license.getFeatures(), license.getName(), license.getCategory());
        session.setSettings(new SymbolCache(symbolCache));

        String perm;
        try {
            perm = documentHandler.getPermissions();
        } catch (Exception e) {
            perm = "view";
        }
        if (perm == null) {
            perm = "view";
        }
        if (perm.length() == 0) {
            perm = "view";
        }
        document.setProperty("Permissions", perm);
        if (perm.indexOf("markup") == -1)
        {
          session.setEnabled(false);
        } else {
          session.setEnabled(true);
        }
        return session;
    }

    void loadFiles(Properties settings) throws Exception {
        // Register each of the original files locally.
        originalFiles = documentHandler.getOriginalFiles();
        filePaths = new Vector();
        fileProperties = new Vector();
        for(int i = 0; i < originalFiles.length; i++) {
            filePaths.add(registerLocalFile(originalFiles[i]));
            fileProperties.add(originalFiles[i].getProperties());
        }

        DocumentFile[] allMarkupFiles = documentHandler.getMarkupFiles();
        Vector markupVector = new Vector();

        if(allMarkupFiles != null) {
            for(int i = 0; i < allMarkupFiles.length; i++) {
                if (svgHandler.isMarkupFile(allMarkupFiles[i]) || xmsHandler.isMarkupFile(allMarkupFiles[i])) {
                    // Merge any markup properties supplied in the settings
                    String pString = settings.getProperty("MarkupFileProperties" + "[" + i + "]");
                    if (pString != null) {
                        Properties markupProps = allMarkupFiles[i].getProperties();
                        Properties pFromService = parseProperties(pString);
                        markupProps.putAll(pFromService);
                    }
                    markupVector.add(allMarkupFiles[i]);
                } else { // other markup files are passed to the document as legacy markup
                    filePaths.add(registerLocalFile(allMarkupFiles[i]));
                    Properties markupProps = allMarkupFiles[i].getProperties();
                    markupProps.setProperty("LegacyMarkup", "true");
                    fileProperties.add(markupProps);
                }
            }
        }

        markupFiles = new DocumentFile[ markupVector.size() ];
        markupVector.copyInto(markupFiles);
    }

    /**
    * Get the temporary directory associated with this session.  This temporary
    * directory is deleted when the session's files are cleaned up or when
    * the VM exits.
    */
    synchronized public File getTempDir() throws IOException {
        if(tempDir != null)
            return tempDir;

        File parentDir = new File(serverConfig.getString("TempDirectory", System.getProperty("java.io.tmpdir")));
        synchronized(tempDirLock) {
            do {
                tempDir = new File(parentDir, "alvozo" + tempDirSuffix);
                tempDirSuffix = (tempDirSuffix + 1) % 100000000;
            } while(tempDir.exists());
        }

        tempDir.mkdir();
        tempDir.deleteOnExit();
        return tempDir;
    }

    public CoreServerImpl getServer() {
        return this.server;
    }
    

    /**
    * Loads a local file and tracks all downloaded files for consistent
    * cleanup.
    * @param file file to be loaded and tracked
    * @return the file's localFile
    */
    public File registerLocalFile(DocumentFile file) throws Exception {
        File result = file.getLocalFile();
        fileByPath.put(result.getAbsolutePath(), file);
        return result;
    }

    /**
    * Return the active format of this session.
    */
    public MarkupSessionFactory getActiveFormat() {
        return activeFormat;
    }

    /**
    * Sets the markup manager on both handlers.
    */
    public void setMarkupsServerSide(MarkupManager manager) throws RemoteException {
        xmsHandler.setMarkups(manager);
        svgHandler.setMarkups(manager);
    }

    /**
     * Sets the change tracker on both handlers.
    */
    public void setListenerServerSide(MarkupStateTracker tracker) throws RemoteException {
        xmsHandler.replaceChanges(tracker);
        svgHandler.replaceChanges(tracker);
    }

    /**
    * Save the markups.  A commit saves and reloads them with the xms
    * handler, otherwise they are saved with the preferred handler or with
    * both handlers.
    */
    public void saveMarkups(boolean commit, String metaData, String mType) throws RemoteException {
        try {
            if(commit) {
                // If this is the final commit, then use the XMS handler
                xmsHandler.saveMarkups(commit, false, mType);
                xmsHandler.loadMarkups(metaData, mType, commit);
                xmsHandler.resetChanges();
            } else {
                AbstractMarkupSession handler = getPreferredHandler();
                // Converting, a special selection or special markups save with
                // the preferred handler only; otherwise both formats are saved.
                if(convertMarkupFormat || isSelectionSpecial() || containsSpecialMarkup()) {
                    handler.saveMarkups(commit, convertMarkupFormat, null);
                } else {
                    svgHandler.saveMarkups(commit, false, null);
                    xmsHandler.saveMarkups(commit, false, null);
                }
                handler.setActive(commit);
                handler.resetChanges();
                handler.saveIfNeeded();
            }
        } catch(Exception e) {
            // Report the failure to the client.
            e.printStackTrace();
            throw new RemoteException(e.getMessage());
        }
    }

    /**
    * Uses the xms handler when the selection or the markups are special,
    * otherwise the active handler.
    */
    private AbstractMarkupSession getPreferredHandler() {
        return (isSelectionSpecial() || containsSpecialMarkup()) ? xmsHandler : activeHandler;
    }

    /**
    * Whether the first selected index is of a special kind.
    */
    private boolean isSelectionSpecial() {
        boolean result = false;
        int[] indices = selection.getIndices();
        if(indices != null && indices.length > 0) {
            // Only the first indice needs to be checked.
            result = BridgeIndex.isSpecialIndex(indices[0]) ||
                     BridgeIndex.isReservedIndex(indices[0]) ||
                     BridgeIndex.isExtendedIndex(indices[0]);
        }
        return result;
    }

    /**
    * Is there a symbol lurking somewhere?
    */
    private boolean containsSpecialMarkup() {
        boolean result = false;
        MarkupSession[] sessions = markups.getSessions();
        for(int i = 0; i < sessions.length; i++) {
            MarkupRoot[] roots = sessions[i].getMarkups();
            for(int j = 0; j < roots.length; j++) {
                MarkupObject[] objects = roots[j].getChildren();
                for(int k = 0; k < objects.length; k++) {
                    if(objects[k] instanceof SymbolElement) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads markups from the given client files with both handlers.
     */
    public Vector filesToMarkups(ClientFile[] files) throws RemoteException {
        DocumentFile[] newFiles = new DocumentFile[ files.length ];
        try {
            for(int i = 0; i < files.length; i++) {
                newFiles[i] = new DocumentFileClient(files[i].getPath() + files[i].getName(), files[i].getName(), files[i], new Properties());
            }
        } catch(Exception e) {
            // Not much can be done about this
        }

        Vector results = svgHandler.loadMarkupsFromFiles(newFiles);
        results.addAll(xmsHandler.loadMarkupsFromFiles(newFiles));

        for(int i = 0; i < files.length; i++) {
            newFiles[i].cleanup();
            newFiles[i] = null;
        }
        return results;
    }

    /**
     * get markup as ClientFile of a specific format.
     * @param id layer index or id of the markup
     */
    public ClientFile[] markupToFile(int id, String fileName, String fileFormat) throws RemoteException {
        ClientFile[] result = null;
        try {
            AbstractMarkupSession handler = getPreferredHandler();
            result = handler.markupToFiles(id, fileName, fileFormat);
        } catch(Exception e) {
            // On failure null is returned
        }

        return result;
    }

    /**
    * Retrieve the markups as an XMS byte stream.
    */
    public byte[] markupsToXML() throws RemoteException {
        try {
            // The xms handler produces the XML.
            return xmsHandler.getMarkupsXml();
        } catch(IOException e) {
            throw new RemoteException("Problem encountered getting markups as XML.", e);
        }
    }

    /**
    * Reads a markup manager from the xml and, if asked, applies it to
    * both handlers.
    */
    public MarkupManager markupsFromXML(byte[] xml, boolean apply) throws RemoteException {
        try {
            markups = xmsHandler.importMarkupsXml(xml, apply);
        } catch(IOException e) {
            throw new RemoteException("Encountered error reading markups from supplied XML stream.", e);
        }
        if(apply) {
            xmsHandler.setMarkups(markups);
            xmsHandler.newChangeSession();
            xmsHandler.clearMaps();
            svgHandler.setMarkups(markups);
            svgHandler.copyStateFrom(xmsHandler);
            xmsHandler.resetChanges();
        }
        return markups;
    }

    /**
     * Gets a new session ID from the active handler.
     * @return the next session id of the active handler, or -1 on failure.
     */
    public int newSessionID() throws RemoteException {
        int sessionID = -1;  // Assume error
        try {
            sessionID = activeHandler.nextId();
        } catch(Exception e) {
            ;
        }
        return sessionID;
    }

    /**
     * Forwards a meeting notification to the document handler.
     */
    public void notifyDocumentHandler(String filename, String user, String proj, String addr, String time) throws RemoteException {
        try {
            documentHandler.notifyMeeting(filename, user, proj, addr, time);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // Used to parse the supplied markup file properties.
    Properties parseProperties(String propertyString) throws Exception {
        Properties props = new Properties();

        // Parse the properties.
        StringTokenizer st = new StringTokenizer(propertyString, ";");
        while(st.hasMoreTokens()) {
            String pair = st.nextToken();
            int p = pair.indexOf('=');
            if(p == -1)
                throw new Exception("Invalid property");

            props.setProperty(pair.substring(0, p), pair.substring(p + 1));
        }

        return props;
    }

    /**
     * If the session is no longer referenced we should attempt to
     * release the related resources.
     */
    public void unreferenced() {
        Status.log(3, "Removing orphaned session " + sessionId);
        cleanupFiles();

        if(server != null && server.requests != null)
            server.requests.remove(this);

        System.gc();
    }

    /**
    * Releases the session's files when the session is collected.
    */
    public void finalize() {
        cleanupFiles();
        try {
            super.finalize();
        }
        catch(Throwable e) {}
    }

    /**
    * Cleans up the file objects.
    */
    public void cleanupFiles() {
        // Release file-based resources
        for(int i = 0; i < originalFiles.length; i++)
            originalFiles[i].cleanup();

        if(tempDir != null)
            tempDir.delete();

    }

     /**
     * Pass this message to the document handler.
     * @param  msg Object as passed from the client to remote session
     * @return Object as returned from the document handler
     */
    public Object handleMessage(Object msg) {
        Object rtn = null;

        try {
            rtn = documentHandler.handleMessage(msg);
        }
        catch (Exception ioe) {
           Status.log(1, "Exception in handleMessage()");
        }

        return rtn;
    }

}
