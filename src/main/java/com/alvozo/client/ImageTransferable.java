/*
 * Wraps an image for clipboard or drag transfer, offering exactly one flavor, the image flavor
 * held by CopyRegionTool.
 */
package com.alvozo.client;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class ImageTransferable
    implements Transferable
{

    public ImageTransferable(CopyRegionTool tool, Image img)
    {
        this.tool = tool;
        image = img;
    }

    public synchronized DataFlavor[] getTransferDataFlavors()
    {
        return (new DataFlavor[] {
            CopyRegionTool.imageFlavor
        });
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // Matches by equals against that single flavor, so any other flavor reports false.
        return CopyRegionTool.imageFlavor.equals(flavor);
    }

    public synchronized Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException
    {
        // Asking for any other flavor throws instead of converting or returning null, consistent
        // with the one flavor listed above.
        if(!CopyRegionTool.imageFlavor.equals(flavor))
            throw new UnsupportedFlavorException(flavor);
        else
            return image;
    }

    Image image;
    private final CopyRegionTool tool;
}
