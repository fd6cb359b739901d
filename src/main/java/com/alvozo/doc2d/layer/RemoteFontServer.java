package com.alvozo.doc2d.layer;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** This interface defines the operation of a remote font server.
 *  A remote font server fetches the set of glyphs needed for a document
 *  (the font server has the knowledge of what fonts are installed).
 * 
 */
public interface RemoteFontServer extends Remote {
   /** Fetch the requested information for some glyphs.
    *  @param key An identifier of the font.
    *  @param style The style of the font.
    *  @param codes An array of glyph codes to fetch.
    *  @exception RemoteException If for any reason objects cannot be
    *             sent between hosts.
    *  @exception LayerException If the specified font cannot be found
    *             or of some other condition that prevents the database
    *             of glyphs from being created.
    */
   Glyph[] getGlyphs(String key, short style, short[] codes) 
                             throws RemoteException, LayerException;
}
