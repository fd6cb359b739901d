package com.alvozo.serverapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * CacheManager - Manages the cache both on an interval basis and by 
 * checking the size. If the build version has changed, then it clears
 * the Document and Font Cache dirs
 */
class CacheManager extends TimerTask {
    String documentCacheDir    = null;
    String fontCacheDir        = null;
    String thumbnailCacheDir   = null;
    String age                 = null;
    static int iSize             = 0;
    static final String CacheVersionFilename = new String("CacheVersion.txt");

    /** milliseconds in a day */
    static final long DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000L;

    /**
     * Constructor
     * @param bCheckVersion - flag to see if the version has changed
     */
    public CacheManager(boolean bCheckVersion){
        Properties properties = new Properties();
        try {
            InputStream is = ClassLoader.getSystemResourceAsStream("DocumentHandler.properties");
            if (is != null) {
                properties.load(is);
            } else {
                System.err.println("Unable to load DocumentHandler.properties");
            }
        } catch(Exception e){e.printStackTrace();}
        
        documentCacheDir = properties.getProperty("DocumentCacheDir", "Cache/Documents");
        fontCacheDir     = properties.getProperty("FontCacheDir","Cache/Fonts");
        thumbnailCacheDir     = properties.getProperty("ThumbnailCacheDir","Cache/Thumbnails");
        age              = properties.getProperty("CacheThresholdAge","0");
        iSize            = Integer.parseInt(properties.getProperty("CacheThresholdSize","0"));
        // don't allow the cache to get below 10 Meg unless it is 0 
        if (iSize < 10 && iSize != 0) {
            iSize = 10;
        }
        if (bCheckVersion) {
            CheckCacheVersion (documentCacheDir, fontCacheDir);
        }
    }

    /**
     * Runs on a timer: clears old cache entries, then caps the cache size
     */
    public void run(){
        System.out.println("Checking cache: " + new Date() );
        ClearOldCacheEntries (documentCacheDir, fontCacheDir, Integer.parseInt(age));
        CapCacheSize (documentCacheDir, fontCacheDir, thumbnailCacheDir, iSize);
    }

    /**
     * ClearOldCacheEntries - clears cache Fonts and Documents older than the
     * threshold set in DocumentHandler.properties (CacheThresholdAge, in days). 
     * @param sDocCacheDir
     * @param sFontCacheDir
     * @param days
     */
    static void ClearOldCacheEntries (String sDocCacheDir, String sFontCacheDir, int days){
        if (days <= 0) {
            return;
        }
        System.out.print("Clearing cache entries not used in " + days + " days..");
        long lFileTime = new Date().getTime() - ((long)days * 1000L * 60L * 60L * 24L);
        ClearCacheDir (sDocCacheDir, lFileTime);
        ClearCacheDir (sFontCacheDir, lFileTime);
        System.out.println("done");
    }
    
    /**
     * Walk the two-level directory structure clearing the Cache objects that were not
     * modified within the time frame specified.
     * @param sCacheDir - Cache files location
     * @param lFileTime - File time
     */
    static void ClearCacheDir (String sCacheDir, long lFileTime) {
        File fileRoot = new File(sCacheDir);
        File[] files = fileRoot.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                File[] xfiles = files[i].listFiles(); 
                for (int j = 0; j < xfiles.length; j++) {
                    if (!xfiles[j].isDirectory()) {
                        continue;
                    }
                    if (xfiles[j].lastModified() < lFileTime) {
                        DeleteCacheElement (xfiles[j]);
                    }
                }
            }
        }
    }

    /**
     * Deletes a cache file and directory
     * @param fileExpiredElement - File to be deleted
     */
    public static void DeleteCacheElement(File fileExpiredElement){
        if (!fileExpiredElement.getName().equals(CacheVersionFilename)) {
            DeleteFiles (fileExpiredElement);
            new File(fileExpiredElement.getAbsolutePath()+".idx").delete();    
            fileExpiredElement.delete();
        }
    }

    /**
     * CapCacheSize - Deletes old files until the cache is less than the threshold
     * @param sDocCacheDir Document Cache folder
     * @param sFontCacheDir Font Cache location
     * @param sThumbnailCacheDir Thumbnail Cache location
     * @param iCacheThresholdSize - Size on disk cache allowed to use
     */
    static void CapCacheSize (String sDocCacheDir, String sFontCacheDir, String sThumbnailCacheDir, int iCacheThresholdSize ) {
        if (iCacheThresholdSize <= 0) {
            return;
        }
        TreeSet tree = new TreeSet();
        
        // Determine the amount of disk space used by the cache
        File fDocCacheDir = new File (sDocCacheDir);
        long lCacheSize = getDirSize(fDocCacheDir);
        File fFontCacheDir = new File (sFontCacheDir);
        lCacheSize += getDirSize(fFontCacheDir);
        File fThumbnailCacheDir = new File (sThumbnailCacheDir);
        lCacheSize += getDirSize(fThumbnailCacheDir);
        
        // Determine if the size of the cache is larger than what you want the cache to be
        long lDiffSize = lCacheSize - iCacheThresholdSize * 1024L * 1024L;

        // Destructively clear the cache if the current size is larger than the threshold size
        System.out.println("Current cache size: "+(lCacheSize/1024/1024)+" meg");
        if (lDiffSize > 0) {
            System.out.print("Reducing cache to " + iCacheThresholdSize + " meg..");
            
            getOldest (fDocCacheDir, tree, lDiffSize);
            getOldest (fFontCacheDir, tree, lDiffSize);
            getOldest (fThumbnailCacheDir, tree, lDiffSize);
            Iterator itr = tree.iterator();
            while (itr.hasNext()) {
                CacheElement element = (CacheElement) itr.next();
                DeleteCacheElement(element.getElement());
            }
            System.out.println("done");
            
            // Show the new cache size
            lCacheSize =  getDirSize(fDocCacheDir);
            lCacheSize += getDirSize(fFontCacheDir);
            lCacheSize += getDirSize(fThumbnailCacheDir);
            System.out.println("New cache size: "+(lCacheSize/1024/1024)+" meg");
        }
    }

    /**
    * Walk the directory that is the cache and put items in a tree set until the tree set is
    * larger then the size of the items to delete. The TreeSet is sorted oldest first, so
    * the newest entries are dropped when the set grows past the size to delete.
    * @param fRootDir - Cache root directory
    * @param tree - a tree of all the elements being cached
    * @param lDiffSize - Difference in size
    */
    static void getOldest(File fRootDir, TreeSet tree, long lDiffSize) {
        File[] files = fRootDir.listFiles();
        int iTreeSize = 0;
        // Compute the size of the set
        Iterator itr = tree.iterator();
        while(itr.hasNext()) {
            CacheElement element = (CacheElement)itr.next();
            iTreeSize += element.getSize();
        }
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                File[] xfiles = files[i].listFiles();
                for (int j = 0; j < xfiles.length; j++) {
                    CacheElement element = new CacheElement(xfiles[j], getDirSize(xfiles[j]), xfiles[j].lastModified());
                    tree.add(element);
                    iTreeSize += element.getSize();
                    CacheElement next = null;
                    while (iTreeSize > lDiffSize && !tree.isEmpty()) {
                        next = (CacheElement)tree.last();
                        iTreeSize -= next.getSize();
                        tree.remove(next);
                    }
                    if (next != null) {
                        tree.add(next);
                        iTreeSize += next.getSize();
                    }
                }
            }
        }
    }

    /**
     * getDirSize - returns the size if the directory
     * @param fRootDir - Root directory
     * @return size of directory
     */
    static long getDirSize(File fRootDir) {
        long lDirSize = 0;
        File[] files = fRootDir.listFiles();
        if (files == null) {
            return lDirSize;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                lDirSize += getDirSize(files[i]);
            } else {
                lDirSize += files[i].length();
            }
        }
        return lDirSize;
    }
        
    /**
     * Deletes the files and subdirectories inside the directory that is sent to it
     * @param fDir - directory whose contents get deleted
     */
    static void DeleteFiles(File fDir) {
        String[] sFiles = fDir.list();
        if (sFiles == null) {
            return;
        }
        for (int i = 0; i < sFiles.length; i++) {
            File file = new File(fDir.getAbsolutePath() + "/" + sFiles[i]);
            if (file.isDirectory()) {
                DeleteFiles (file); 
            }
            file.delete();
        }
    }

    /**
     * Check the Build property from Build.properties against the version stored
     * in the cache. If they differ, then clear the cache.
     */
    static void CheckCacheVersion (String sDocCacheDir, String sFontCacheDir) {
    
        String sSystemVersion = null;
        Properties p = new Properties();
        try {
            InputStream is = ClassLoader.getSystemResourceAsStream("Build.properties");
            if (is != null) {
                p.load(is);
                sSystemVersion = p.getProperty("Build","Not Found");
            } else {
                System.err.println("Unable to load Build.properties");
                sSystemVersion = new String("Not Found");
            }
        } catch(Exception e){e.printStackTrace();}
    
        boolean bFoundVersionError = false;
        FileInputStream versionstream = null;
        String sCacheVersion = new String(sDocCacheDir+"/"+CacheVersionFilename);
        try {
            versionstream = new FileInputStream(sCacheVersion);
        }
        catch(FileNotFoundException fe) {
            bFoundVersionError = true; 
        }
        String sTempVersion = new String("No Version");
        if(!bFoundVersionError) {
            try {
                // get the version from the file
                byte buf[] = new byte[25];
                int size = versionstream.read (buf);
                versionstream.close();
                sTempVersion = new String(buf,0,size);
            }
            catch (Exception e) { bFoundVersionError = true; }
        }
        if (!sTempVersion.equals(sSystemVersion)) {
            bFoundVersionError = true;
        }
        if (bFoundVersionError) {
            System.out.print("Clearing Document and Font Cache...");
            DeleteFiles (new File (sDocCacheDir));
            DeleteFiles (new File (sFontCacheDir));
            System.out.println("done");
            new File(sDocCacheDir).mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(sCacheVersion);
                out.write(sSystemVersion.getBytes(),0,sSystemVersion.length());
                out.close();
            }catch(Exception e) { e.printStackTrace(); }
        }
    }
}
