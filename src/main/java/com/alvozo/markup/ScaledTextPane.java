/*
 * A JTextPane that is sized either to a fixed width or to its preferred size, and painted under an
 * arbitrary AffineTransform through paintScaled. A fixedWidth below zero means the pane takes its
 * preferred size. In non-selectable mode, selection highlighting is removed and all text is
 * selected whenever input attributes are requested. Key events can be re-sent through
 * forwardKeyEvent as if they were aimed at this pane.
 */
package com.alvozo.markup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledDocument;

class ScaledTextPane
    extends JTextPane {
  boolean selectable;
  double fixedWidth;
  boolean measuring = false;

  /**
   * Overrides JTextPane's getPreferredSize, marking the pane as measuring
   * while the size is computed.
   */
  public Dimension getPreferredSize() {
    // Only the outermost call sets and clears measuring, so nested calls during layout see it set
    // and leave it alone.
    boolean alreadyMeasuring = true;

    if (!measuring) {
      alreadyMeasuring = false;
      measuring = true;
    }
    Dimension returnMe = super.getPreferredSize();
    if (!alreadyMeasuring) {
      measuring = false;
    }
    return returnMe;
  }

  public Rectangle getPaintBounds() {
    // A negative fixedWidth gives the preferred size; any other value, including 0, gives that
    // width with the preferred height.
    if (fixedWidth < 0) {
      return new Rectangle(new Point(0, 0), getPreferredSize());
    }
    else {
      return new Rectangle(0, 0, (int) fixedWidth,
                           (int) getPreferredSize().getHeight());
    }
  }

  /**
   * updates this.size to the preferred size when this.fixedWidth is < 0,
   * otherwise to the fixed width and the preferred height
   */
  public void updateSize() {
    if (fixedWidth < 0) {
      setSize(getPreferredSize());
    }
    else {
      setSize( (int) fixedWidth, (int) getPreferredSize().getHeight());
    }
  }

  public MutableAttributeSet getInputAttributes() {
    // Selects all text first when not selectable, so attribute changes made through the returned
    // set cover the whole text.
    if (selectable == false) {
      selectAll();
    }
    return super.getInputAttributes();
  }

  public ScaledTextPane(StyledDocument doc, double _fixedWidth) {
    this(doc, false, _fixedWidth);
  }

  public void setFixedWidth(double _fixedWidth) {
    fixedWidth = _fixedWidth;
    updateSize();
  }

  public double getFixedWidth() {
    return fixedWidth;
  }

  ScaledTextPane(StyledDocument doc, boolean _selectable,
                 double _fixedWidth) {
    super(doc);
    selectable = _selectable;
    fixedWidth = _fixedWidth;
    measuring = false;

    setMargin(new Insets(5, 5, 5, 5));
    setOpaque(false);
    setVisible(true);
    setEditable(true);

    setLocation(0, 0);

    // A positive width sets an unbounded height, so the text wraps at that width when preferred
    // size is measured.
    if (_fixedWidth > 0) {
      setSize( (int) fixedWidth, Integer.MAX_VALUE);
    }

    if (selectable == false) {
      setHighlighter(null);
      setSelectedTextColor(null);
      setSelectionColor(null);
    }

    addKeyListener(new KeyActionDispatcher(this));
  }

  /**
   * Rebuilds the event with this pane as its source, so that it reaches this pane's own listeners
   * and key handling.
   */
  public void forwardKeyEvent(KeyEvent e) {
    processEvent(new KeyEvent(this, e.getID(),
                              e.getWhen(),
                              e.getModifiers(),
                              e.getKeyCode(),
                              e.getKeyChar()));
  }

  /**
   * Paints the pane with the given transform, clamping very small horizontal
   * scales to a minimum.
   */
  public void paintScaled(Graphics g, AffineTransform e) {
    AffineTransform at = (AffineTransform) e.clone();
    // Horizontal scales smaller in magnitude than 0.0417 are raised to 0.0417, and the vertical
    // scale is set to the same magnitude, with each keeping its own sign. For example, scales of
    // 0.01 and -0.01 become 0.0417 and -0.0417.
    if (Math.abs(at.getScaleX()) < 0.0417) {
      double x = 0.0417;
      double y = x;
      if (at.getScaleX() < 0) {
        x *= -1;
      }
      if (at.getScaleY() < 0) {
        y *= -1;
      }
      at.setTransform(x,
                      e.getShearY(),
                      e.getShearX(),
                      y,
                      e.getTranslateX(),
                      e.getTranslateY());
    }

    Graphics2D g2D = (Graphics2D) g;
    AffineTransform oldTransform = g2D.getTransform();
    g2D.transform(at);
    g.translate(getLocation().x, getLocation().y);
    // With a fixed width, painting is clipped to that width and the preferred height, and the old
    // clip and transform are restored afterwards.
    if (fixedWidth > 0) {
      Shape oldClip = g.getClip();
      g.clipRect(0, 0, (int) fixedWidth,
                 (int) getPreferredSize().getHeight());
      super.paint(g2D);
      g.setClip(oldClip);
    }
    else {
      super.paint(g2D);
    }
    g2D.setTransform(oldTransform);
  }
}
