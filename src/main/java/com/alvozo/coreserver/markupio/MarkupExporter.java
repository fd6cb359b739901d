/*
 * Writes markup sessions as XMS documents, either to files handed to documentHandler or to byte
 * arrays, and reads XMS bytes back into a MarkupManager. Two inherited maps are kept in step with
 * the files it writes: markupIdsByFile maps a file to the list of session indices stored in it,
 * and filesByMarkupId maps each index to an array holding that file. saveMarkups rewrites the
 * files that already hold sessions, while setActive and loadMarkups create new files for the
 * selected or pending sessions. saveMarkups, writeMarkup, writeMarkupFile and createClientFile
 * each call prepareSymbolCache just before markupWriter.writeDocument.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.MarkupSession;
import com.alvozo.markup.server.RemoteSymbolCache;
import com.alvozo.serverapi.ClientFile;
import com.alvozo.serverapi.DocumentFile;
import com.alvozo.serverapi.DocumentFilePrivate;
import com.alvozo.serverapi.DocumentHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

public class MarkupExporter
    extends com.alvozo.coreserver.AbstractMarkupSession {
    /**
     * The same writer is also passed to the superclass. It is held here for the writeDocument
     * calls that take session arrays or a manager.
     */
    MarkupWriter markupWriter;

    public MarkupExporter(MarkupDocumentReader loader, MarkupWriter saver, DocumentHandler handler) {
        super(loader, saver, handler);
        markupWriter = saver;
    }

    public MarkupExporter(MarkupDocumentReader loader, MarkupWriter saver, DocumentHandler handler,
                          RemoteSymbolCache cache) {
        super(loader, saver, handler, cache);
        markupWriter = saver;
    }

    public boolean looksLikeMarkup(String bytesStart) {
        // The match is case-sensitive and can be anywhere in the given text, not just at its
        // start.
        return (bytesStart.indexOf("XMS version") != -1);
    }

    public void saveMarkups(boolean saveLocal, boolean saveAllDocs, String markup_version) throws Exception {

        removeStaleFiles(this.collectChangedFiles(), saveLocal);

        for (DocumentFile parentFile : (Set<DocumentFile>) gatherFilesToSave(saveLocal)) {
            // Files that are not markup files are only rewritten when saveAllDocs is true.
            if (isMarkupFile(parentFile) || saveAllDocs) {

                LinkedList ids = (LinkedList) markupIdsByFile.get(parentFile);
                DocumentFile newMarkupFile;
                File tempFile = markupWriter.createTempFile();
                // The temporary file is removed when the JVM exits, so it must not be the only
                // copy once the handler has taken it.
                tempFile.deleteOnExit();
                String parentFileName = parentFile.getName();
                if (!isMarkupFile(parentFile)) {
                    // The name is cut at its first dot, so "plan.v2.pdf" becomes "plan".
                    parentFileName = this.stripExtension(parentFile.getName());
                }
                // The new file keeps the parent's id and properties but points at the temporary
                // file, so the replace or add call below keeps the same document identity.
                newMarkupFile = new DocumentFilePrivate(parentFile.getId(), parentFileName, tempFile,
                                                        parentFile.getProperties());
                OutputStream os = new FileOutputStream(newMarkupFile.getLocalFile());

                this.prepareSymbolCache();
                // A list with one id is copied into the supplied array. A longer list gets a new
                // array of its own length.
                Integer[] ia = (Integer[]) ids.toArray(new Integer[1]);
                MarkupSession[] allSessions = markups.getSessions();
                Vector vSessions = new Vector();
                // Sessions are collected in manager order when their index appears in ids. An
                // index listed twice in ids adds its session twice.
                for (int a = 0; a < allSessions.length; a++) {
                    for (int b = 0; b < ia.length; b++) {
                        if (allSessions[a].getIndex() == ia[b].intValue()) {
                            vSessions.add(allSessions[a]);
                        }
                    }
                }

                markupWriter.writeDocument(os, (MarkupSession[]) vSessions.toArray(new MarkupSession[1]), parseOptions,
                                           markup_version);
                os.close();
                // The entry is removed here and put back below under the DocumentFile returned by
                // documentHandler, so later lookups use the replaced or newly added file rather
                // than the old key.
                markupIdsByFile.remove(parentFile);

                // A markup file is replaced in place. For any other document, its markup file is
                // deleted and a new "xms" file is added.
                if (isMarkupFile(parentFile)) {
                    parentFile = documentHandler.replaceMarkupFile(parentFile, newMarkupFile, saveLocal);
                } else {
                    documentHandler.deleteMarkupFile(parentFile, saveLocal);
                    parentFile = documentHandler.addMarkupFile(newMarkupFile, "xms", saveLocal);
                }

                markupIdsByFile.put(parentFile, ids);

                // Each id is remapped to a one-element array holding the new file.
                for (ListIterator li = ids.listIterator(0); li.hasNext(); ) {
                    Integer id = (Integer) li.next();
                    filesByMarkupId.remove(id);
                    filesByMarkupId.put(id, new DocumentFile[] {parentFile});
                }
            }
        }
    }

    public void setActive(boolean inClient) throws Exception {
        // The selected-id set stays locked while it is iterated. Only code that synchronizes on
        // that same set object is held off.
        synchronized (changes.getSelectedIds()) {
            Set<Integer> set = changes.getSelectedIds();
            for (Iterator<Integer> i = set.iterator(); i.hasNext(); ) {
                MarkupSession ms = (MarkupSession) markupsById.get(i.next());
                // Only non-empty, enabled sessions get a file. Each one is written alone to a file
                // named after the session, with a null selector.
                if (!ms.isEmpty() && ms.isEnabled()) {
                    DocumentFile[] markupFiles = new DocumentFile[1];
                    markupFiles[0] = this.writeMarkupFile(new MarkupSession[] {ms}, ms.getName(), null, inClient);

                    LinkedList liv = new LinkedList();
                    liv.add(new Integer(ms.getIndex()));
                    // The new file maps to a one-element id list, and the id maps to the
                    // one-element file array.
                    markupIdsByFile.put(markupFiles[0], liv);
                    filesByMarkupId.put(new Integer(ms.getIndex()), markupFiles);
                }
            }
        }
    }

    public void loadMarkups(String parentName, String markupExt, boolean inClient) throws Exception {
        // Returns without writing anything when no ids are pending, or when every pending session
        // is empty.
        synchronized (changes.getPendingIds()) {
            Set changedIds = changes.getPendingIds();
            if (changedIds.isEmpty()) {
                return;
            }

            Iterator i = changedIds.iterator();
            Vector sVec = new Vector();
            while (i.hasNext()) {
                Object id = i.next();
                MarkupSession ms = (MarkupSession) markupsById.get(id);

                // Unlike setActive, this does not check the enabled flag. Every non-empty pending
                // session goes into the single file.
                if (!ms.isEmpty()) {
                    sVec.add(ms);
                }
            }

            if (sVec.isEmpty()) {
                return;
            }

            MarkupSession[] sessions = new MarkupSession[sVec.size()];
            sVec.toArray(sessions);

            DocumentFile[] markupFiles = new DocumentFile[1];
            // markupExt is passed on as writeMarkupFile's selector argument.
            markupFiles[0] = this.writeMarkupFile(sessions, parentName, markupExt, inClient);

            LinkedList mfIds = new LinkedList();

            for (int a = 0; a < sessions.length; a++) {
                MarkupSession ms = sessions[a];
                // Every session written here shares the same markupFiles array instance.
                filesByMarkupId.put(new Integer(ms.getIndex()), markupFiles);
                mfIds.add(new Integer(ms.getIndex()));
            }
            markupIdsByFile.put(markupFiles[0], mfIds);
        }
    }

    /**
     * Write the current markup set as an XMS format document in a byte array.
     *
     * @return a byte array containing the markup session
     * @throws IOException if there was a problem writing
     */
    public byte[] getMarkupsXml() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole current manager is serialized into memory. No file or document handler is
        // involved.
        writeMarkup(baos, markups);
        return baos.toByteArray();
    }

    private void writeMarkup(OutputStream os, com.alvozo.markup.MarkupManager manager)
        throws IOException {
        this.prepareSymbolCache();
        markupWriter.writeDocument(os, manager, parseOptions);
    }

    /**
     * Import markups from a byte array XML stream, either replacing the
     * existing markup content or appending to it.
     * @param xmsData the XMS data to read
     * @param replaceContent true to read into a new markup set instead of the current one
     * @return updated markup content
     * @throws IOException if there was a problem reading the byte stream
     */
    public com.alvozo.markup.MarkupManager importMarkupsXml(byte[] xmsData, boolean replaceContent)
        throws IOException {
        com.alvozo.markup.MarkupManager mgr;
        ByteArrayInputStream bais;

        bais = new ByteArrayInputStream(xmsData);

        // True parses into a fresh manager and leaves markups untouched. False parses into the
        // current markups, so the returned manager is that same object.
        if (replaceContent) {
            mgr = new com.alvozo.markup.MarkupManager();
        } else {
            mgr = markups;
        }
        return readMarkupStream(bais, mgr);
    }

    private com.alvozo.markup.MarkupManager readMarkupStream(InputStream inStream, com.alvozo.markup.MarkupManager mgr)
        throws IOException {
        this.prepareSymbolCache();
        // This exporter is passed as the last argument to the loader's parse.
        return loader.parseStreamInto(inStream, mgr, parseOptions, this);
    }

    private DocumentFile writeMarkupFile(MarkupSession[] sessions, String name, String selector, boolean inClient)
        throws IOException, Exception {
        DocumentFile dFile = this.createTempDocument(name);
        OutputStream os = new FileOutputStream(dFile.getLocalFile());
        this.prepareSymbolCache();
        markupWriter.writeDocument(os, sessions, parseOptions, selector);
        // The stream is closed before the file is given to the handler. The handler's returned
        // DocumentFile replaces the local one.
        os.close();
        dFile = documentHandler.addMarkupFile(dFile, "xms", inClient);
        return dFile;
    }

    private ClientFile createClientFile(MarkupSession ms, String baseName, String selector)
        throws IOException, FileNotFoundException {
        File tFile = tempFiles.createTempFile();
        OutputStream os = new FileOutputStream(tFile);
        MarkupSession[] msA = {ms};
        this.prepareSymbolCache();
        // The selector is not passed to the writer; it is stored on the ClientFile instead.
        markupWriter.writeDocument(os, msA, parseOptions, null);
        os.close();
        ClientFile clientFile = new ClientFile(tFile, baseName, selector);
        // The temporary file is deleted as soon as the ClientFile has been built from it.
        tFile.delete();
        return clientFile;
    }

    protected void writeMarkupStream(ByteArrayOutputStream baos, MarkupSession[] sessions, String selector)
        throws Exception {
        // This writes into the caller's buffer without calling prepareSymbolCache, then passes the
        // buffer and the selector to fileStore.convertMarkups.
        markupWriter.writeDocument(baos, sessions, parseOptions, null);
        fileStore.convertMarkups(documentHandler, baos, selector);
    }

    public ClientFile[] markupToFiles(int id, String baseName, String selector)
        throws FileNotFoundException, IOException {
        ClientFile allFile = null;
        MarkupSession ms = findMarkupById(id);
        // The result always holds exactly one file, for the single session found by id.
        allFile = createClientFile(ms, baseName, selector);
        return new ClientFile[] {allFile};
    }

    private String stripExtension(String fileName) {
        String name = fileName;
        // The first dot is used, so "a.b.c" gives "a", and ".xms" gives an empty name.
        int dot = fileName.indexOf(".");
        if (dot != -1) {
            name = fileName.substring(0, dot);
        }
        return name;
    }
}
