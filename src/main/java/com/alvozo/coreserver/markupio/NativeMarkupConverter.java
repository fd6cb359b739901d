/*
 * Turns a semicolon-separated list of format names into format specs, then exports markups through
 * the native bridge in each of those formats. parseFormats must run before convertMarkups, which
 * does nothing while no format was recognised. convertMarkups loads the document's original files,
 * loads the serialized markup bytes into that native document, and asks for one result for each
 * format and each page. Each non-null result is saved through the document handler before the
 * native document is unloaded.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.doc.bridge.NativeWrapper;
import com.alvozo.serverapi.DocumentFile;
import com.alvozo.serverapi.DocumentHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class NativeMarkupConverter {
    public NativeMarkupConverter() {
        formats = null;
    }

    /**
     * Example "cgm; DWG;;foo": marker 0 finds ';' at 3 and gives "cgm" (101), then marker 4 gives
     * " DWG", trimmed to "DWG" (102). Marker 9 gives an empty item, which is skipped. The last
     * item is "foo", where no ';' remains, so marker becomes -1 and the loop ends. Its code is 0,
     * so it is dropped. A null or empty argument leaves any earlier list untouched; otherwise the
     * list is replaced.
     */
    public void parseFormats(String names) {
        if (names != null && names.length() > 0) {
            NativeFormatSpec fs = null;
            formats = new ArrayList();
            String str = null;
            int marker = 0;
            int c = 0;

            while (marker != -1 && marker < names.length()) {
                c = names.indexOf(';', marker);
                if (c == -1) {
                    str = names.substring(marker);
                    marker = c;
                } else {
                    str = names.substring(marker, c);
                    marker = c + 1;
                }
                if (str != null) {
                    str = str.trim();
                    if (str.length() > 0) {
                        // The same variable c is reused here as the format code, with 0 meaning
                        // the name was not matched case-insensitively.
                        c = 0;
                        if (str.compareToIgnoreCase("cgm") == 0)
                            c = 101;
                        else if (str.compareToIgnoreCase("dwg") == 0)
                            c = 102;
                        else if (str.compareToIgnoreCase("dxfascii") == 0)
                            c = 103;
                        else if (str.compareToIgnoreCase("hpgl") == 0)
                            c = 104;
                        else if (str.compareToIgnoreCase("rdl") == 0)
                            c = 105;
                        else if (str.compareToIgnoreCase("spiceredt") == 0)
                            c = 106;
                        if (c != 0) {
                            // The trimmed name is stored as typed, e.g. "DWG" rather than "dwg",
                            // and it is what saveNativeMarkups receives.
                            fs = new NativeFormatSpec(this, str, c);
                            formats.add(fs);
                        }
                    }
                }
            }
            formats.trimToSize();
        }
    }

    /**
     * A list built only from unknown names exists but is empty, and it counts as no formats.
     */
    public boolean hasFormats() {
        return formats != null && formats.size() > 0;
    }

    public void convertMarkups(DocumentHandler documentHandler, ByteArrayOutputStream baos, String selectString) throws
        FileNotFoundException, IOException, Exception {
        if (hasFormats()) {
            // The stream's current bytes are copied once and reused for every format and page.
            byte[] xmsArray = baos.toByteArray();
            Properties markupProperties = new Properties();
            byte markupBytes[] = null;
            long docid = 0L;
            DocumentFile origDocFiles[] = documentHandler.getOriginalFiles();
            // Local absolute paths and properties are gathered in the same order as the handler's
            // original files.
            String fileNames[] = new String[origDocFiles.length];
            Properties fileProps[] = new Properties[origDocFiles.length];
            for (int i = 0; i < origDocFiles.length; i++) {
                fileNames[i] = origDocFiles[i].getLocalFile().getAbsolutePath();
                fileProps[i] = origDocFiles[i].getProperties();
            }
            // The document is loaded with an empty Properties object.
            docid = NativeWrapper.loadDocument(markupProperties, fileNames, fileProps, null).getDocId();
            if (NativeWrapper.loadMarkupsAsDocument(docid, xmsArray)) {
                int totalPages = NativeWrapper.getMarkupPageCount(docid);
                if (totalPages > 0) {
                    for (int i = 0; i < formats.size(); i++) {
                        NativeFormatSpec fs = (NativeFormatSpec) formats.get(i);
                        int formatCode = fs.getFormatCode();
                        String format = fs.getFormatName();
                        // Pages are numbered from 1 to totalPages inclusive.
                        for (int j = 1; j <= totalPages; j++) {
                            markupBytes = NativeWrapper.getMarkupsAs(docid, j, formatCode);
                            if (markupBytes != null) {
                                documentHandler.saveNativeMarkups(markupBytes, selectString, j, format);
                            }
                        }

                    }

                }
            }
            // Reached whether or not the markups loaded, as long as no exception was thrown
            // earlier.
            NativeWrapper.unloadDocument(docid);
        }
    }

    private ArrayList formats;
}
