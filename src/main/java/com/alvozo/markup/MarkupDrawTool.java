/*
 * An interactive tool that builds a point-based markup from mouse events over one DocumentView.
 * handleMouse keeps a list of points whose last entry follows the pointer, and passes the whole
 * list to the markup's processPoints on presses, moves and drags. A double click or a right-button
 * press finishes the markup. The tool switches between a wedge cursor and the component's original
 * cursor. After each event it repaints both the old and the new handle bounds. Key events and
 * reset do nothing.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.util.Utility;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

class MarkupDrawTool implements MarkupTool2 {

   PointProcessingMarkup markup;
   DocumentView view;
   /**
    * This is the slot of the live point in points; only a press that does not finish the markup
    * advances it.
    */
   int pointIndex;
   Vector points;
   Rectangle2D dirtyRect;
   Point[] pointArray;
   Cursor defaultCursor, drawCursor;
   
   public MarkupDrawTool(
      PointProcessingMarkup m, DocumentView v) {
      
      markup = m; view = v;
      points = new Vector();
      pointIndex = 0;
      dirtyRect = null;
      
      // The cursor in place at construction is kept so that it can be restored when drawing ends,
      // or while drawing a polyline that is not a polygon.
      defaultCursor = v.getComponent().getCursor();
      drawCursor = Utility.getCursor("Wedge.gif", new Point(0, 0));
   }
   
   public void draw(Graphics2D g, DocumentView dv) {
   
      markup.draw(g, dv);
   }
   
   /**
    * With fewer than two points nothing drawable exists yet, so null is returned.
    */
   public MarkupObject getMarkup() 
      { return points.size() < 2 ? null : markup; }
   
   public int handleMouse(MouseEvent evt) {
      
      boolean editComplete = false;
      
      // The pointer position overwrites the live slot, or is appended when the slot is one past
      // the end. Trace: a move on an empty list appends p0; a second move overwrites p0; a press
      // overwrites p0 and advances pointIndex to 1; the next move appends p1. Between presses the
      // trailing point follows the mouse instead of adding a new point.
      if (points.size() <= pointIndex) {
         points.add(evt.getPoint());
      }
      else {
         points.setElementAt(evt.getPoint(), pointIndex);
      }
      
      pointArray = new Point[points.size()];
      points.toArray(pointArray);
      
      // Pass on event
      switch (evt.getID()) {
         
         case MouseEvent.MOUSE_PRESSED:
            // A double click or a lone right-button press finishes the markup
            if ((evt.getClickCount() == 2) ||
                ((evt.getModifiers() |
                  MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK)) {
                  
               // A finishing press with only one point collected is ignored, and pointIndex stays
               // where it is.
               if (pointArray.length == 1) break;
               // The finishing call passes false, where the in-progress calls pass true, and it
               // reports whether a double click ended the markup.
               markup.processPoints(
                  view, pointArray, false, (evt.getClickCount() == 2));
               if (view.getComponent().getCursor() != defaultCursor)
                  view.getComponent().setCursor(defaultCursor);
               editComplete = true;
               break;
            }
            markup.processPoints(view, pointArray, true, false);
            pointIndex++;
            break;
            
         case MouseEvent.MOUSE_MOVED:        
         case MouseEvent.MOUSE_DRAGGED:
            markup.processPoints(view, pointArray, true, false);
            // While a polygon is being drawn the wedge cursor is shown; for an open polyline the
            // original cursor is restored.
            if (markup instanceof PolylineMarkup) {
               if (((PolylineMarkup)markup).bPolygon) {
                  view.getComponent().setCursor(drawCursor);
               }
               else {
                  if (view.getComponent().getCursor() != defaultCursor)
                     view.getComponent().setCursor(defaultCursor);
               }
            }
            break;
      }
      // keep track of changing areas and cause them to be repainted
      if (dirtyRect != null) {
         view.getComponent().repaint((int)dirtyRect.getX() - 1, 
            (int)dirtyRect.getY() - 1, (int)dirtyRect.getWidth() + 2,
            (int)dirtyRect.getHeight() + 2);
      }
      dirtyRect = markup.getHandleBounds(view);
      if (dirtyRect != null) {
         view.getComponent().repaint((int)dirtyRect.getX() - 1,
            (int)dirtyRect.getY() - 1, (int)dirtyRect.getWidth() + 2,
            (int)dirtyRect.getHeight() + 2);
   
      }
      // Returns 1 once the markup is finished and 0 while drawing goes on.
      return editComplete ? 1 : 0;
   }
        
   public int handleKey(KeyEvent evt) { return 0; }
         
   public void reset() { }
}
