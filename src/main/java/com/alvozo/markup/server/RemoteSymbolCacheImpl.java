package com.alvozo.markup.server;

import com.alvozo.coreserver.RemoteSessionImpl;
import com.alvozo.doc2d.bridge.Doc2DProducerImpl;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.markup.Symbol;
import com.alvozo.serverapi.DocumentFile;
import com.alvozo.serverapi.DocumentHandler;
import com.alvozo.serverapi.SymbolFile;
import com.alvozo.util.SymbolKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The symbol library of one core server session. Symbols are resolved
 * through the session's DocumentHandler, their files are loaded into a
 * Layer through the session's local files, and each symbol is kept by key
 * as a SymbolEntry. Symbols embedded in markup files are registered with
 * setSymbol and loaded from their data when the handler has no such file.
 */
public class RemoteSymbolCacheImpl extends UnicastRemoteObject
                                   implements RemoteSymbolCache {
    DocumentHandler documentHandler;
    RemoteSessionImpl session;
    Map entries;    // SymbolKey -> SymbolEntry
    Map symbols;    // SymbolKey -> Symbol, loaded

    public RemoteSymbolCacheImpl(DocumentHandler documentHandler,
                                 RemoteSessionImpl session) throws RemoteException {
        this.documentHandler = documentHandler;
        this.session = session;
        entries = new Hashtable();
        symbols = new Hashtable();
    }

    public Symbol getSymbol(SymbolKey key) throws Exception, RemoteException {
        Symbol result = (Symbol) symbols.get(key);
        if (result != null) {
            return result;
        }
        SymbolEntry entry = (SymbolEntry) entries.get(key);
        if (entry == null || entry.getData() == null) {
            // Not embedded: look the source of the key up in the library
            return loadSymbol(documentHandler.getSymbolFile(getSource(key)));
        }
        File file = new File(session.getTempDir(), new File(getSource(key)).getName());
        OutputStream out = new FileOutputStream(file);
        out.write(entry.getData().getBytes());
        out.close();
        file.deleteOnExit();
        result = new Symbol(key, entry.getName(), entry.getText(),
                            loadLayer(file, new Properties(), new HashMap()));
        symbols.put(key, result);
        return result;
    }

    public Symbol getSymbol(String name) throws Exception, RemoteException {
        return loadSymbol(documentHandler.getSymbolFile(name));
    }

    public Symbol getSymbol(int index) throws Exception, RemoteException {
        return loadSymbol(documentHandler.getSymbolFile(index));
    }

    public SymbolKey retrieveKey(String name) throws Exception, RemoteException {
        SymbolFile file;
        try {
            file = documentHandler.getSymbolFile(name);
        } catch (FileNotFoundException e) {
            return null; // no such symbol: the cache answers null
        }
        return file == null ? null : file.getKey();
    }

    public SymbolKey retrieveKey(int index) throws Exception, RemoteException {
        SymbolFile file;
        try {
            file = documentHandler.getSymbolFile(index);
        } catch (FileNotFoundException e) {
            return null; // no such symbol: the cache answers null
        }
        return file == null ? null : file.getKey();
    }

    public SymbolEntry retrieveSymbol(SymbolKey key) throws Exception, RemoteException {
        if (!entries.containsKey(key)) {
            getSymbol(key);
        }
        return (SymbolEntry) entries.get(key);
    }

    public void setSymbol(SymbolEntry entry) throws Exception, RemoteException {
        if (!entries.containsKey(entry.getKey())) {
            entries.put(entry.getKey(), entry);
        }
    }

    /** Returns the symbol of the file, loading it and keeping its entry */
    Symbol loadSymbol(SymbolFile symbolFile) throws Exception {
        if (symbolFile == null) {
            return null;
        }
        SymbolKey key = symbolFile.getKey();
        Symbol result = (Symbol) symbols.get(key);
        if (result != null) {
            return result;
        }
        DocumentFile document = symbolFile.getDocument();
        File file = session.registerLocalFile(document);
        entries.put(key, new SymbolEntry(key, symbolFile.getSource(),
                symbolFile.getDescription(), new SymbolData(java.nio.file.Files.readAllBytes(file.toPath()))));
        Map fileMap = new HashMap();
        fileMap.put(file.getAbsolutePath(), document);
        result = new Symbol(key, symbolFile.getSource(), symbolFile.getDescription(),
                            loadLayer(file, document.getProperties(), fileMap));
        symbols.put(key, result);
        return result;
    }

    /** Loads the first layer of the first page of the file */
    Layer loadLayer(File file, Properties properties, Map fileMap) throws Exception {
        Doc2DProducerImpl producer = new Doc2DProducerImpl(new Properties(),
                new String[] { file.getAbsolutePath() }, new Properties[] { properties },
                null, true, fileMap, documentHandler);
        List layerNames = producer.getPage(1).getLayerNames();
        if (layerNames.isEmpty()) {
            return null;
        }
        return producer.getLayer((String) layerNames.get(0));
    }

    /** The source part of a key made of source, date and length */
    static String getSource(SymbolKey key) {
        int last = key.lastIndexOf(':');
        int previous = last > 0 ? key.lastIndexOf(':', last - 1) : -1;
        return previous > 0 ? key.substring(0, previous) : key.toString();
    }

}
