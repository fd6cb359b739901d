package com.alvozo.serverapi;

import com.alvozo.util.SymbolKey;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SymbolFile class represents a symbol file. It contains information necessary to create a symbol key for this file to use in
 * caching. 
 */
public class SymbolFile implements Serializable{
    private DocumentFile document;
    private SymbolKey key;
    private String source;
    private String description;

    /**
     * constructor for SymbolFile. source and description should be relative pathNames so they
     * can be used for resolving references from other files.
     * @param document - cached file that represents a symbol
     * @param source - this property represents the source document, so it should be a relative path
     *                 and filename
     * @param description - the description of the symbol.
     */
    public SymbolFile(DocumentFile document, String source, String description) {
        this.document = document;
        this.source = source;
        this.description = description;
        try {
            key = createSymbolKey(document.getLocalFile());
        } catch (Exception e) {
            key = new SymbolKey(source);
        }
    }

    /**
     * setDocument - set the document of the SymbolFile and regenerate the key.
     * @param document - DocumentFile 
     */
    public void setDocument(DocumentFile document) {
        this.document = document;
        try {
            key = createSymbolKey(this.document.getLocalFile());
        } catch (Exception e) {
            key = new SymbolKey(source);
        }
    }
    
    /**
     * createSymbolKey - used to create a SymbolKey from the source, the file's
     * modification time and its length. If the properties of the 
     * symbolFile are changed, the key may need to be recreated.
     * @param file - localFile
     * @return - SymbolKey
     */
    public SymbolKey createSymbolKey(File file){
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy-HH.mm.ss");
        String keyFormat = formatter.format(new Date(file.lastModified()));
        SymbolKey key = new SymbolKey(source + ":" + keyFormat + ":" + file.length());
        return key;
    }

    /**
     * getDocument - gets the document
     * @return - DocumentFile
     */
    public DocumentFile getDocument() {
        return document;
    }
    
    /**
     * setSource - sets the relative filePath to which this document resolves.
     * if the source changes, the key  must be regenerated
     * @param source - relative FilePath to which this document resolves
     */
    public void setSource(String source) {
        this.source = source;
        try {
            key = createSymbolKey(document.getLocalFile());
        } catch (Exception e) {
            key = new SymbolKey(source);
        }
    }

    /**
     * getSource - gets the relative filePath to which this document resolves
     * @return - relative path of source file.
     */
    public String getSource() {
        return source;
    }
    
    /** 
     * getKey - gets the key to this symbolFile. it's useful when putting the
     * symbol file into a cache.
     * @return - SymbolKey
     */
    public SymbolKey getKey() {
        return key;
    }
    
    /**
     * setDescription - used to set the description. Some symbols may not specify a description.
     * @param description - description for the symbol
     * @see getDescription
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * getDescription - gets the symbol description for the source document. Some symbol files
     * may not have a description.
     * @return - description
     */
    public String getDescription() {
        return description;
    }
}
