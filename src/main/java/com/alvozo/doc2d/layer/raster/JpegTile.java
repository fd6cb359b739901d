/*
 * Holds one image tile as JPEG bytes plus a stated size, and getRaster2 turns it into a Raster on
 * demand. It first tries a softly cached raster, then decodes, falling back to a black RGB raster
 * of the stated size. The cache is transient, so a deserialized tile decodes again.
 */
package com.alvozo.doc2d.layer.raster;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.Serializable;
import java.lang.ref.SoftReference;

public class JpegTile implements RasterTile, Serializable{
    
    // A JpegTile consists of a JPEG compressed bytearray.  It is uncompressed
    // by calling getRaster2().
    
    byte [] jpegData;
    int height, width;
    
    /**
     * The garbage collector may clear this under memory pressure; until then callers share one
     * raster object, so edits to it persist.
     */
    transient SoftReference cachedRaster;
    
    static final boolean ENABLE_CACHE = true;
    
    public JpegTile(byte [] jpegData, int width, int height){
        this.jpegData = jpegData;
        this.width = width;
        this.height = height;
    }
    
    public java.awt.image.Raster getRaster2()
    {
        BufferedImage tileImage;
        JPEGImageDecoder decoder;
        WritableRaster tileRaster;
        
        if(ENABLE_CACHE && cachedRaster != null)
        {
            Raster raster = (Raster)cachedRaster.get();
            
            if(raster != null)
            {
                return raster;
            }
        }
        
        
        // Width or height of 1 skips decoding, so width 1, height 50 gives a zero-filled 1x50
        // raster.
        if(width <= 1 || height <= 1){
            tileImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            tileRaster = tileImage.getRaster();
        }
        else{
            
            decoder=JPEGCodec.createJPEGDecoder(new ByteArrayStream(jpegData));
            
            try{
                tileImage=decoder.decodeAsBufferedImage();
                
                tileRaster=tileImage.getRaster();
            }
            catch(Exception e){
                // Any decode exception yields a blank raster instead of propagating.
                tileImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                tileRaster = tileImage.getRaster();
            }
        }
        
        if(ENABLE_CACHE)
        {
            cachedRaster = new SoftReference(tileRaster);
        }
        
        return(Raster)tileRaster;
    }
    
    public int getHeight()
    {
        return this.height;
    }
    
    public int getWidth()
    {
        return this.width;
    }
}
