/*
 * Animates a dashed selection outline on a supplied Graphics2D. startMarching stores the graphics
 * and starts a 100 ms Swing timer. On each tick, drawRectangle adopts any rectangle queued by
 * updateRectangle, erases the last outline by redrawing it in XOR mode, then draws the current one
 * with the dash phase advanced.
 */
package com.alvozo.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class MarchingAnts {
  private Graphics2D graphics;
  private Timer animationTimer = null;
  private Rectangle currentRectangle = null;
  private Rectangle previousRectangle = null;
  private Rectangle pendingRectangle = null;
  private int phase;

  private Object lock = new Object();

  private static final float dashArray[] = { 4.0f, 2.0f, 6.0f, 2.0f };
  /**
   * One stroke per dash offset: the pattern 4+2+6+2 spans 14 units, so phases 0 to 13 cover a full
   * cycle.
   */
  private static BasicStroke strokes[] = new BasicStroke[14];

  static
  {
    // Precreate all valid BasicStroke objects
    for (int p=0; p < strokes.length; p++)
    {
      strokes[p] = new BasicStroke(1, BasicStroke.CAP_BUTT,
                                  BasicStroke.JOIN_BEVEL, 0,
                                  dashArray, p);
    }
  }

  public void startMarching(Graphics2D g) {
    graphics = g;
    phase = 0;

    animationTimer = new Timer(100, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        drawRectangle();
      }
    });
    animationTimer.start();
  }

  public void stopMarching() {
    if (animationTimer != null)
    {
      animationTimer.stop();
      animationTimer = null;
    }
    currentRectangle = previousRectangle = null;
  }

  public boolean areMarching() {
    return animationTimer != null;
  }

  public void updateRectangle(Rectangle r) {
    synchronized(lock) {
      // Callers on any thread only queue the rectangle; the timer tick copies it under the same
      // lock.
      pendingRectangle = r;
    }
  }

  private void drawRectangle() {
    synchronized(lock) {
      if(pendingRectangle != null) {
        currentRectangle = pendingRectangle;
        pendingRectangle = null;
      }
    }

    if (currentRectangle == null)
      return;

    graphics.setColor(Color.black);
    graphics.setXORMode(Color.white);

    // Erase previous stroke
    if (previousRectangle != null)
    {
      // Drawing the same shape again in XOR mode with the same stroke restores the pixels, so this
      // uses the phase from before the increment.
      graphics.setStroke(strokes[phase]);
      graphics.draw(previousRectangle);
    }

    // Rotate phase
    if (++phase > 13) phase = 0;

    // Draw new stroke
    graphics.setStroke(strokes[phase]);
    graphics.draw(currentRectangle);
    graphics.setPaintMode();

    previousRectangle = currentRectangle;
  }
}
