/*
 * Marks a document position with a fixed-size icon that is drawn in device pixels, unaffected by
 * zoom, and can be picked with the pointer. paint and findHandle map the position through the
 * current transform and use the icon's pixel size at that point; the icon is transient and
 * reloaded on demand, so each method that needs it loads it if it is null.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.cache2.Tool;
import com.alvozo.util.Utility;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import javax.swing.ImageIcon;

public class ExternalAnnotation extends LayerElement implements HandleFinder,Serializable {
  Point2D position;
  String text;
  private transient AnnotationTool hitHandle;
  private transient ImageIcon icon;
  
  public ExternalAnnotation(short order, Point2D position, String text) {
    super(order);
    this.position = position;
    this.text = text;
    if (icon == null) {
      icon = Utility.getIcon("ExternalAnnotation.gif");
    }
  }

  public void paint(Layer layer, Graphics2D g2, LayerViewer viewer) {
    viewer.setOrder(order);
    if (!viewer.isVisible()) {
      return;
    }

    AffineTransform transform = g2.getTransform();
    Point2D screen = transform.transform(position, null);
    // Identity transform so the icon is drawn at its natural pixel size with its top-left corner
    // at the mapped point; the original transform is restored afterwards.
    g2.setTransform(new AffineTransform());

    if (icon == null) {
      icon = Utility.getIcon("ExternalAnnotation.gif");
    }
    g2.drawImage(icon.getImage(), (int)screen.getX(), (int)screen.getY(), icon.getImageObserver());
    g2.setTransform(transform);
  }

  public Rectangle2D computeBounds(Layer layer) {
    if (icon == null) {
      icon = Utility.getIcon("ExternalAnnotation.gif");
    }
    return new Rectangle2D.Double(position.getX(), position.getY(), 
        icon.getIconWidth(), icon.getIconHeight());
  }

  public Tool findHandle(Point point, Layer layer, AffineTransform transform) {
    Point2D screen = transform.transform(position, null);
    if (icon == null) {
      icon = Utility.getIcon("ExternalAnnotation.gif");
    }
    // Hit test in device space; one AnnotationTool is created on the first hit and reused for
    // later hits.
    Rectangle2D target = new Rectangle2D.Double(screen.getX(), screen.getY(), 
        icon.getIconWidth(), icon.getIconHeight());
    if (target.contains(point)) {
      if (hitHandle == null) {
        hitHandle = new AnnotationTool(this, this);
      }
      return hitHandle;
    } else {
      return null;
    }
  }

}
