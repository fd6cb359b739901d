package com.alvozo.serverapi;

import java.io.FileNotFoundException;
import java.util.Properties;

/**
* The DocumentHandler API provides methods for accessing original documents,
* markup files, symbol files, thumbnails and cached objects.
* <br><br>
* All of the following methods are called in reference to a DocumentHandler instance,
* whether it is a remote instance or a local instance.
* <BR><BR>
* The DocumentFile class can be extended to represent different formats of files. 
*/
public interface DocumentHandler {
    
    /** 
     * Gets the list of original DocumentFile objects.
     * @return DocumentFile[] - The list of original documents in their native format.
     */
    public DocumentFile[] getOriginalFiles() throws APIException, Exception;

    /** 
     * Gets the list of markup files in the session.
     * @return DocumentFile[] - The list of markup files.
     */
    public DocumentFile[] getMarkupFiles() throws APIException,Exception;

    /**
     * Retrieves a symbol file by its reference number in the cached document.
     * @param iReference - The reference value of the Symbol file. 
     * @return SymbolFile - The symbol file pertaining to the reference number.
     */
    public SymbolFile getSymbolFile(int iReference) throws FileNotFoundException,APIException, Exception;

    /**
     * Retrieves a symbol file by its reference value in the cached document.
     * @param sFileReference - The reference value of the Symbol file.
     * @return SymbolFile - The symbol file object found matching the reference.
     */
    public SymbolFile getSymbolFile(String sFileReference) throws FileNotFoundException,APIException, Exception;

    /**
     * Resolves and retrieves the symbol file given its relative reference to the
     * source document.
     * @param source - Source DocumentFile for which the symbolFile should resolve to 
     * @param sSymbolPath - Relative path to the symbolfile for the given source
     * @return DocumentFile - The symbol file object found matching the reference.
     * @throws FileNotFoundException
     * @throws APIException
     * @throws Exception
     */
    public DocumentFile resolveXref(DocumentFile source,String sSymbolPath) throws FileNotFoundException,APIException, Exception;

    /**
     * Closes the markup files and original document files opened by the
     * DocumentHandler.
     */
    public void closeDocument() throws APIException, Exception;

    /**
     * Adds a markup file to the session.
     * @param markupFile - Markup DocumentFile object to be added to the session
     * @param userName - Optional Filename of the file.
     * @param bConvert - Convert the markup
     * @return DocumentFile - Returns a new DocumentFile that represents the stored file.
     */
    public DocumentFile addMarkupFile (DocumentFile markupFile, String userName, boolean bConvert) throws APIException,Exception;
        
    /**
     * Replaces a pre-existing markup file of the session with the one specified.
     * @param removeFile - Markup DocumentFile object to be replaced.
     * @param addFile - The DocumentFile to set the replaced file to in the session.
     * @param bConvert - Convert the markup
     * @return DocumentFile - The session file set to the supplied markup.
     */
    public DocumentFile replaceMarkupFile (DocumentFile removeFile, DocumentFile addFile,  boolean bConvert) throws APIException,Exception;

    /**
     * Deletes a pre-existing markup file from the session.
     * @param removeFile - Markup DocumentFile object to be deleted.
     * @param remove - If this is set to true, then the files MUST be removed
     *                 from the session. Otherwise, you may save the file
     *                 for later use.
     */
    public void deleteMarkupFile (DocumentFile removeFile, boolean remove) throws APIException,Exception;

    /**
     * Saves the markup annotations to the markup file as a byte array.
     * @param markups - Contains the markup annotations byte array.
     * @param markupFile - Name of the markup file 
     * @param iPageNum - Page being saved
     * @param sSaveAsName - Name used if something is to be downloaded.
     * @throws APIException,Exception
     */
    public void saveNativeMarkups (byte[] markups, String markupFile, int iPageNum, String sSaveAsName) throws APIException, Exception;
    
    /**
     * Retrieves the Session properties.
     * @return A Properties object containing session properties.
     */
    public Properties getSessionProperties() throws APIException,Exception;

    /**
     * Retrieves the load properties of the document.
     * @return A Properties object containing the load properties.
     */
    public Properties getLoadProperties() throws APIException, Exception;
    
    /**
     * Handles a message sent to the DocumentHandler.
     * @param convertMessageResponse - The message to handle.
     * @return the result of handling the message
     */
    public Object handleMessage(Object convertMessageResponse) throws APIException, Exception;
    
    /**
     * Notifies the DocumentHandler that a meeting is waiting.
     * @param sMeetingID Meeting ID of the meeting waiting to start
     * @param sMeetingDisplayName Display name for the meeting
     * @param sCDServer server and port of the meeting server
     * @param sSSOHeadlessAuth authentication for the meeting server
     * @param sEID eID of the meeting server
     */
    public void notifyMeeting (String sMeetingID, String sMeetingDisplayName, String sCDServer, String sSSOHeadlessAuth, String sEID) throws Exception;
    
    /**
     * getThumbnailLabel - Allows the thumbnail label for the specified page
     * to be determined by the DocumentHandler.
     * @param pageNum - Page whose thumbnail label is wanted
     * @return Label to be used for the thumbnail.
     */
    public String getThumbnailLabel(int pageNum) throws APIException, Exception;
    
    
    /**
     * getPageAsThumbnail - Allows the DocumentHandler to return a thumbnail as a byte
     * array that represents the thumbnail image.
     * @param iPageNumber - Page whose thumbnail is to be displayed
     * @param width - Widest the thumbnail should be
     * @param height - Tallest the thumbnail should be
     * @return The thumbnail for the specified page. If no thumbnail exists, just return
     *         null or throw an APIException.
     */
    public byte[] getPageAsThumbnail(int iPageNumber, int width, int height) throws APIException, Exception;
    
    /**
     * Saves an updated thumbnail.
     * @param bImage byte array representing the thumbnail
     * @param iPageNumber Page of the thumbnail
     * @param width image's width
     * @param height image's height
     * @exception APIException,Exception
     */
    public void savePageThumbnail (byte[] bImage, int iPageNumber, int width, int height) throws APIException, Exception;

    
    /**
     * Retrieves/Resolves a variable to its defined value.
     * @param sVariableName Variable Name to be resolved
     * @param defaultValue Default value to return if it cannot resolve it.
     * @return value the variable resolves to or the default value if one cannot be found
     * @exception APIException,Exception
     */
    public String resolveVariable(String sVariableName, String defaultValue) throws APIException, Exception;
    
    /**
     * Gets the file permissions for the current user/session.
     * @return the permissions
     */
    public String getPermissions() throws APIException, Exception;
    
    /**
     * getMarkupPermissions - gets how the markups should be saved.
     * @return the markup permissions
     */
    public String getMarkupPermissions() throws APIException, Exception;
    
    /**
     * Controls turning caching on/off.
     * @return Boolean of a flag indicating whether caching should be used or not
     * @exception APIException,Exception
     */
    public boolean useCache() throws APIException, Exception;
    
    /**
     * Retrieves an available new cache id.
     * @param lFileTimeStamp Value used for referencing the document in the cache
     * @param sFileName File name used for referencing the document in the cache
     * @return the generated cache ID for the document
     * @exception APIException,Exception
     */
    public String getNewCacheID(long lFileTimeStamp, String sFileName) throws APIException, Exception;

    /**
     * Generates the cache id for the document given the values.
     * @param lFileTimeStamp Value used for referencing the document in the cache
     * @param sFileName File name used for referencing the document in the cache
     * @param bHasSubDir Flag indicating whether a sub-directory by name is present
     * @return the generated cache ID for the document
     * @exception APIException,Exception
     */
    public String getDocCacheID(long lFileTimeStamp, String sFileName, boolean bHasSubDir) throws APIException, Exception;
    
    /**
     * Generates the cache id for the font given the values.
     * @param sFontName Name of the font
     * @param siItalicsName Italics/Bold indicator
     * @param sColorName Color name
     * @return the generated cache ID for the font
     * @exception APIException,Exception
     */
    public String getFontCacheID(String sFontName, short siItalicsName, String sColorName) throws APIException, Exception;
    

    /**
     * Saves the specified content to the cache.
     * @param bContent Byte array containing the contents to store.
     * @param sCacheID Name given to the stored content.
     * @exception APIException,Exception
     */
    public void saveCacheObject(byte[] bContent, String sCacheID) throws APIException, Exception;
    
    /**
     * Retrieves the stored contents.
     * @param sCacheID Name pertaining to a group of contents
     * @return byte array containing the stored content.
     * @exception APIException,Exception
     */
    public byte[] getCacheObject(String sCacheID) throws APIException, Exception;
    
    /**
     * Checks to see if the cache contains the specified content.
     * @param sCacheID Name of the object to be checked to exist in the cache
     * @return Whether the sCacheID exists in the cache
     * @exception APIException,Exception
     */
    public boolean checkCacheObject(String sCacheID) throws APIException, Exception;
    
    /**
     * Deletes a specified content from the cache.
     * @param sCacheID Name pertaining to a group of contents which are to be deleted
     * @return Whether the sCacheID content is deleted
     * @exception APIException,Exception
     */
    public boolean deleteCacheObject(String sCacheID) throws APIException, Exception;
}
