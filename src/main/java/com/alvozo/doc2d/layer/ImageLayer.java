package com.alvozo.doc2d.layer;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Class that stores image data, or a renderable, for display of an image
 * layer.
 */
public class ImageLayer implements Serializable
{
  private int id = 0;
  
  private ColoredObject renderable = null;
  
  BufferedImage image = null;
  
  byte[] jpegData = null;
  
  int width;
  
  int height;
  
  /**
   * Creates an empty ImageLayer.
   */
  public ImageLayer()
  {
    id = 0;
    renderable = null;
  }

  /**
   * Constructor builds ImageLayer given already existing image.
   */
  public ImageLayer(int id, BufferedImage image, byte[] jpegData)
  {
    this.id = id;
    this.image = image;
    this.width = image.getWidth();
    this.height = image.getHeight();
    // keep the original JPEG bytes for serialization
    this.jpegData = jpegData;
  }

  /**
   * Constructor builds ImageLayer that is drawn by a renderable.
   */
  public ImageLayer(int id, ColoredObject renderable, Layer layer)
  {
    this.id = id;
    this.renderable = renderable;
    image = null;
    jpegData = null;
  }

  /**
   * Draw the layer through its renderable.
   */
  public void render(Layer layer, Graphics2D g2, LayerViewer viewer)
  {
    renderable.paint(layer, g2, viewer);
  }

  public int getId()
  {
    return id;
  }

  /**
   * Return ColoredObject used to draw this ImageLayer, or null if the layer
   * holds image data.
   */
  public ColoredObject getRenderable()
  {
    return renderable;
  }
  
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    out.writeInt(width);
    out.writeInt(height);
    out.writeInt(id);
    out.writeObject(renderable);
    if (jpegData != null)
    {
      out.writeInt(jpegData.length);
      for (int i = 0; i < jpegData.length; i++)
      {
        out.writeInt(jpegData[i]);
      }
    }
    else
    {
      // flag indicates empty JPEG stream
      out.writeInt(0);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException,
    ClassNotFoundException
  {
    this.width = in.readInt();
    this.height = in.readInt();
    id = in.readInt();
    this.renderable = (ColoredObject)in.readObject();
    int length = in.readInt();
    if (length < 0)
    {
      throw new InvalidObjectException("Invalid JPEG data length: " + length);
    }
    else if (length == 0)
    {
      // no JPEG data stored
    }
    else
    {
      // grow the buffer as bytes arrive rather than sizing it up front
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      for (int i = 0; i < length; i++)
      {
        buffer.write(in.readInt());
      }
      jpegData = buffer.toByteArray();
      
      try
      {
        InputStream jpegIO = new ByteArrayInputStream(jpegData);
        JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(jpegIO);
        image = decoder.decodeAsBufferedImage();
      }
      catch(Exception e)
      {
        image = null;
      }
    }
  }
}
