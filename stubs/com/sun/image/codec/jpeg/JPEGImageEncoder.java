/*
 * Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGImageEncoder (see JPEGCodec).
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Has fewer methods than the JDK interface, which can also encode a Raster.
 */
public interface JPEGImageEncoder
{
	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image);

	public void setJPEGEncodeParam(JPEGEncodeParam param);

	public void encode(BufferedImage image) throws IOException;
}
