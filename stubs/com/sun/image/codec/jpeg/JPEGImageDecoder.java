/*
 * Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGImageDecoder (see JPEGCodec).
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Declares only decodeAsBufferedImage, unlike the JDK interface.
 */
public interface JPEGImageDecoder
{
	public BufferedImage decodeAsBufferedImage() throws IOException;
}
