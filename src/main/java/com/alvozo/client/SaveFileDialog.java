/*
 * Asks the user for a save location, confirms overwrites, and writes a stream's bytes to the
 * chosen file. The constructor configures a save-mode chooser; promptSaveFile shows it, remembers
 * the chosen folder in a static field shared by all instances, and on confirmed overwrite deletes
 * the old file. writeStream then copies an input stream into a file, typically the one
 * promptSaveFile returned.
 */
package com.alvozo.client;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import com.alvozo.ui.GuiBuilder;

/**
 * Save file dialog that asks before overwriting an existing file
 */
public class SaveFileDialog {

    FilteredFileChooser fileChooser;
    /**
     * Shared across instances; promptSaveFile reopens here, but every new instance resets it to
     * null.
     */
    static File lastDirectory = null;
    Component parent;
    /**
     * Supplies localized dialog texts, with English fallbacks when a key has no value.
     */
    GuiBuilder resources;

    public SaveFileDialog(Component parent,
                           GuiBuilder resources,
                           String title,
                           FileFilter filter){
        this.parent = parent;
        this.resources = resources;
        this.fileChooser = new FilteredFileChooser();
        this.fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        if (title != null)
            fileChooser.setDialogTitle(title);
        if (filter != null)
            fileChooser.setFileFilter(filter);
        lastDirectory = null;
    }

    public File promptSaveFile(String savepath){
        File rv = null;
        if (lastDirectory != null)
            fileChooser.setCurrentDirectory(lastDirectory);
        if (savepath != null)
            fileChooser.setSelectedFile(new File(savepath));
        if( !fileChooser.isVisible() )
        {
            fileChooser.setVisible(true);
        }
        // Blocks until the user closes the chooser; only APPROVE_OPTION yields a file.
        int tr = fileChooser.showSaveDialog( parent );
        fileChooser.setVisible( false );
        if(tr == JFileChooser.APPROVE_OPTION ){
            rv = fileChooser.getSelectedFile();
            String filename = rv.getName();
            // Strips the name and its separator: "/home/docs/a.txt" has length 16, name length 5,
            // so substring(0, 10) gives "/home/docs".
            String directory = rv.getPath().
                    substring(0, (rv.getPath().length() -
                                  filename.length() -1));
            lastDirectory = new File(directory);

            if(rv.exists()){
                String overwrite = resources.getStringOrDefault("Dialog.SaveMarkupSessionsLoclly."+
                        "Overwrite",
                        "The file you have selected already exists, would you " +
                        "like to overwrite this file?");
                int result = JOptionPane.showConfirmDialog(parent,
                        overwrite,
                        rv.getPath(),
                        JOptionPane.YES_NO_OPTION);
                // Yes deletes the existing file now, before anything is written; No shows a cancel
                // message and returns null.
                if(result == JOptionPane.YES_OPTION)
                    rv.delete();

                else {
                    String canceled =   resources.getStringOrDefault("Dialog."+
                            "SaveMarkupSessionsLoclly.SaveCanceled",
                            "Save Canceled");
                    JOptionPane.showMessageDialog(parent, canceled, canceled, JOptionPane.ERROR_MESSAGE);
                    rv = null;
                }
            }
        }
        return rv;
    }

    /**
     * Synchronized on this instance, so concurrent writes through one dialog run one after
     * another.
     */
    public synchronized void writeStream(File outputFile, InputStream istream) throws IOException{
        // An existing file is deleted and recreated empty before the stream opens it.
        if(outputFile.exists()){
            outputFile.delete();
            outputFile.createNewFile();
        }
        OutputStream out = new FileOutputStream(outputFile);

        int read = 0;
        byte[] bytes = new byte[1024];

        // Copies in 1024-byte chunks; the loop ends when read returns 0 or -1.
        while ((read = istream.read(bytes)) > 0) {
            out.write(bytes, 0, read);
        }
        // Both streams are closed here, so the caller's input stream is consumed and closed.
        istream.close();
        out.flush();
        out.close();
    }
}
