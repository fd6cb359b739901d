/*
 * Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGCodec: only the members that
 * doc2d calls, handing the work on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGCodec
{
	private JPEGCodec()
	{
	}

	public static JPEGImageDecoder createJPEGDecoder(InputStream in)
	{
		return new Decoder(in);
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out)
	{
		return new Encoder(out);
	}

	static class Decoder implements JPEGImageDecoder
	{
		InputStream in;

		Decoder(InputStream in)
		{
			this.in = in;
		}

		public BufferedImage decodeAsBufferedImage() throws IOException
		{
			// ImageIO.read accepts any format it has a reader for, such as PNG, unlike the JDK
			// decoder, which takes only JPEG.
			BufferedImage image = ImageIO.read(in);
			if (image == null)
				throw new IOException("Not a JPEG stream");
			// the callers pair the raster with a 24-bit direct colour model
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(image, 0, 0, null);
			return rgb;
		}
	}

	static class Encoder implements JPEGImageEncoder
	{
		OutputStream out;
		JPEGEncodeParam param;

		Encoder(OutputStream out)
		{
			this.out = out;
		}

		public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image)
		{
			// The image is ignored here, unlike the JDK, which fits the param to its colour model.
			return new JPEGEncodeParam();
		}

		public void setJPEGEncodeParam(JPEGEncodeParam param)
		{
			this.param = param;
		}

		public void encode(BufferedImage image) throws IOException
		{
			Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
			if (!writers.hasNext())
				throw new IOException("No JPEG writer");
			ImageWriter writer = (ImageWriter)writers.next();
			ImageWriteParam iwp = writer.getDefaultWriteParam();
			if (param != null)
			{
				iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				iwp.setCompressionQuality(param.quality);
			}
			ImageOutputStream ios = ImageIO.createImageOutputStream(out);
			try
			{
				writer.setOutput(ios);
				writer.write(null, new IIOImage(image, null, null), iwp);
			}
			finally
			{
				writer.dispose();
				ios.close();
			}
		}
	}
}
