package com.alvozo.serverapi;

import java.io.File;
import java.io.FilenameFilter;

/**
 * MarkupFileNameFilter accepts file names that start with a given markup
 * file prefix
 */
class MarkupFilenameFilter implements FilenameFilter {
    String filePrefix;
    
    /**
     * Constructor
     * @param filePrefix - string prefix of the markup file names
     */
    public MarkupFilenameFilter(String filePrefix){
        this.filePrefix = filePrefix;
    }
    
    public boolean accept(File dir, String name){
        if (name.startsWith(this.filePrefix)) 
            return true;
        else 
            return false;
    }
}
