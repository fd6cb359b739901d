/*
 * Shows a magnifier over a document view: while the tool is active, a square box follows the mouse
 * and shows the area under it enlarged. On activation the tool takes a snapshot image of the
 * DocPanel. Each mouse move then calls drawBox, which erases the previous box by copying snapshot
 * pixels back, gets the zoomed region from the snapshot or from renderRegion, and draws it with an
 * XOR outline. Keys change the zoom step or box size and redraw at lastPoint, and a "viewProperty"
 * change recaptures the snapshot. onActivate must run before any drawing, since drawBox reads
 * snapshot; onDeactivate removes the listeners and clears this state.
 */
package com.alvozo.client;

import com.alvozo.doc.DocPanel;
import com.alvozo.ui.AbstractTool;
import com.alvozo.util.JREAware;
import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;

class ZoomAreaTool extends AbstractTool implements KeyListener,
        MouseMotionListener {
    /**
     * Cursor set on the DocPanel after each snapshot capture, while the tool is active.
     */
    Cursor zoomCursor;
    /**
     * Cursor the panel had before activation; onDeactivate restores it only when it is non-null,
     * which needs a DocPanel at activation.
     */
    Cursor savedCursor;

    /**
     * Zoom level index turned into a magnification by scaleFor; zoomIn and zoomOut keep it at 0 or
     * above.
     */
    int zoomStep;
    /**
     * Cached scaleFor(zoomStep), so it must be updated every time zoomStep changes.
     */
    double zoomScale;

    /**
     * Edge length in pixels of the square magnifier; enlargeBox and shrinkBox change it in steps
     * of 4.
     */
    int boxSize;

    /**
     * Screen rectangle last drawn with its XOR outline, or null when nothing on screen needs
     * erasing.
     */
    Rectangle lastBox;

    /**
     * Unzoomed image of the panel, used both to restore pixels under the old box and as the zoom
     * source at step 0.
     */
    BufferedImage snapshot;

    /**
     * Last mouse position, kept so zoom and size changes can redraw the box without a new mouse
     * event.
     */
    Point lastPoint;

    /**
     * Set while a snapshot is being rendered so drawBox does nothing during that time.
     */
    boolean drawing;

    WheelListenerHolder wheelHandler;
    /**
     * True when the runtime version check passes; the wheel handler is created and registered only
     * then.
     */
    boolean hasWheel;

    // Initializes the Zoom Area Tool for use.
    public ZoomAreaTool( ViewCafe cafe, Cursor zoomCursor, int size ) {
        super( cafe );
        this.zoomCursor = zoomCursor;
        this.zoomStep = 1;
        // Matches scaleFor(1), the starting zoomStep.
        this.zoomScale = 1.5;
        this.boxSize = size;
        lastBox = null;
        lastPoint = null;
        drawing = false;
        snapshot = null;
        // Without a wheel handler, zooming works only through the keys.
        hasWheel = JREAware.compareJREVersion( "1.4" );
        if ( hasWheel )
            wheelHandler = new WheelListenerHolder( this );
    }

    public String getToolName() {
        return "ZoomArea";
    }

    // Stores the current cursor so it can be restored after the Tool
    // is removed and captures a snapshot of the view if it is a DocPanel.
    protected void onActivate() {
        // Views that are not DocPanels get no listeners, snapshot or cursor change.
        if ( !(currentView.getComponent() instanceof DocPanel) )
            return;
        savedCursor = currentView.getComponent().getCursor();
        captureSnapshot();
        // Disables the view's own actions so they do not act on input while the magnifier is
        // showing.
        cafe.getViewPanelManager().getActiveView().setActionsEnabled( false );
        currentView.getComponent().addMouseMotionListener( this );
        currentView.getComponent().addKeyListener( this );
        currentView.addChangeListener( this );
        if ( hasWheel )
            wheelHandler.addWheelListener( currentView.getComponent() );
    }

    // Sets the cursor back to original and resets the Tool.
    protected void onDeactivate() {
        // Null when activation skipped a non-DocPanel view.
        if ( savedCursor != null )
            currentView.getComponent().setCursor( savedCursor );
        currentView.getComponent().removeMouseMotionListener( this );
        currentView.getComponent().removeKeyListener( this );
        currentView.removeChangeListener( this );
        if ( hasWheel )
            wheelHandler.removeWheelListener( currentView.getComponent() );
        cafe.getViewPanelManager().getActiveView().setActionsEnabled( true );
        // Clearing the state means a later activation starts with no old box to erase.
        snapshot = null;
        lastBox = null;
        lastPoint = null;
        // Repaint clears the magnified image and outline, which were drawn straight onto the
        // component outside its paint cycle.
        currentView.getComponent().repaint();
    }

    // Prevents other events from interrupting the capture of a fresh
    // image of the DocPanel. The cursor is set to wait while the
    // operation completes.
    private void captureSnapshot() {
        // Raised before rendering so mouse events arriving meanwhile cannot draw from a
        // half-replaced snapshot.
        drawing = true;
        DocPanel d = (DocPanel) currentView.getComponent();
        d.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        // The null argument is cast to Double to pick that overload of renderScaled.
        snapshot = d.renderScaled( (Double) null );
        // The fresh snapshot has no box painted into it, so there is nothing to restore from it on
        // the next draw.
        lastBox = null;
        d.setCursor( zoomCursor );
        drawing = false;
        // Redraws the magnifier where the mouse last was, so it shows the new rendering at once.
        if ( lastPoint != null )
            drawBox( lastPoint );
    }

    public void keyPressed( KeyEvent evt ) {
        handleKey( evt );
    }

    public void keyReleased( KeyEvent evt ) {
    }

    public void keyTyped( KeyEvent evt ) {
    }

    // Translates key events and sends them to the appropriate handlers.
    private void handleKey( KeyEvent e ) {
        // VK_ADD and VK_SUBTRACT are the keypad plus and minus keys; with Ctrl held they resize
        // the box instead of changing the zoom.
        if ( e.getKeyCode() == KeyEvent.VK_ADD ) {
            if ( e.isControlDown() )
                enlargeBox();
            else
                zoomIn();
            // Consumed so the key is not handled again by other listeners.
            e.consume();
        }
        if ( e.getKeyCode() == KeyEvent.VK_SUBTRACT ) {
            if ( e.isControlDown() )
                shrinkBox();
            else
                zoomOut();
            e.consume();
        }
    }

    public void mouseDragged( MouseEvent evt ) {
    }

    // Draw the ZoomAreaTool box as the mouse is moved.
    public void mouseMoved( MouseEvent evt ) {
        drawBox( evt.getPoint() );
    }

    // Recaptures the snapshot when a view property changes.
    public void propertyChange( PropertyChangeEvent evt ) {
        super.propertyChange( evt );

        String evtName = evt.getPropertyName();
        // Other property names are left to the superclass.
        if ( evtName.equals( "viewProperty" ) ) {
            captureSnapshot();
        }
    }

    // Increments the zoom scale by 0.5 to make an object bigger.
    protected void zoomIn() {
        AffineTransform aft = currentView.getTransform();
        // Checks the next step before committing to it.
        double newScale = scaleFor( zoomStep + 1 );
        double testScale = Utility.calculateTransformScaleX( aft );
        // Multiplies the view's current x scale by 100/6 and the next magnification. At view scale
        // 1.0 the next step's scale is 1 + 0.5n; step 10 gives 6.0, so the result is 100 and is
        // refused, while step 9 gives 5.5 and about 91.7, so it is allowed.
        testScale = testScale * (100d / 6d) * newScale;
        if ( testScale > 99.9 ) {
            Toolkit.getDefaultToolkit().beep();
            // Beeps and posts a status message instead of zooming past the limit.
            Status.update( "Client", 1, "ZoomFactor" );
        } else {
            zoomStep++;
            zoomScale = scaleFor( zoomStep );
            if ( lastPoint != null )
                drawBox( lastPoint );
        }
    }

    // Decrements the zoom scale by 0.5 to make an object smaller.
    protected void zoomOut() {
        // Stops at step 0, scale 1.0, so the magnifier never shows the area smaller than the
        // snapshot.
        if ( zoomStep > 0 ) {
            zoomStep--;
            zoomScale = scaleFor( zoomStep );
            if ( lastPoint != null )
                drawBox( lastPoint );
        }
    }

    private double scaleFor( int zoomVal ) {
        // Non-negative steps grow linearly: 0 gives 1.0, 1 gives 1.5, 3 gives 2.5. Negative steps
        // halve each time: -1 gives 0.5, -2 gives 0.25.
        if ( zoomVal >= 0 )
            return 1 + (zoomVal * 0.5);
        else
            return 1 / (double) Math.pow( 2, Math.abs( zoomVal ) );
    }

    // Increments the size of the zoom box ensuring that it does not
    // go beyond the maximum size allowed.
    protected void enlargeBox() {
        int size = 4;
        // Strict bound: starting from 200, the box grows to 296 and stops, since 296 + 4 is not
        // below 300.
        if ( (boxSize + size) < 300 ) {
            boxSize += size;
            if ( lastPoint != null )
                drawBox( lastPoint );
        }
    }

    // Decrements the size of the zoom box ensuring that it does not
    // go below the minimum size allowed.
    protected void shrinkBox() {
        int size = 4;
        // Strict bound: starting from 200, the box shrinks to 104 and stops, since 104 - 4 is not
        // above 100.
        if ( (boxSize - size) > 100 ) {
            boxSize -= size;
            if ( lastPoint != null )
                drawBox( lastPoint );
        }
    }

    // Performs a scaled sampling of the DocPanel's clipped region.
    void drawBox( Point point ) {
        if ( drawing )
            return; // guard against reentry

        // Draws straight onto the component's current graphics, so whatever is drawn lasts only
        // until the next repaint.
        Graphics2D g = (Graphics2D) currentView.getComponent().getGraphics();
        // Stored before drawing so later zoom or size changes redraw at this position.
        lastPoint = point;

        BufferedImage image = null;
        Rectangle newBox;
        Color saved = g.getColor();
        g.setColor( Color.black );

        // Screen box clipped to the snapshot bounds; it can be narrower or shorter than boxSize
        // near the edges.
        newBox = computeBox( point, boxSize, snapshot.getWidth(),
                snapshot.getHeight() );

        // Compare newBox to lastBox.
        // If they don't intersect just replace.
        // If they do intersect do fancy repair work.
        if ( lastBox != null ) {
            // Drawing the same outline again in XOR mode cancels the earlier XOR outline and
            // erases it.
            g.setXORMode( Color.white );
            g.draw( lastBox );

            //Normal painting
            g.setPaintMode();
            //restore based on old/new position intersection.
            boolean bInter = false;
            Rectangle newInter = null;
            Rectangle newBigInter = null;
            Rectangle intersect = null;
            // Only the parts of the old box that the new box will not cover get restored from the
            // snapshot; the new image paints over the rest.
            if ( lastBox.intersects( newBox ) ) {
                /*
                 * If the new box is smaller than the old one, restore the
                 * parts of the old box that lie beyond the right and bottom
                 * edges of the new box.
                 */
                if ( lastBox.height > newBox.height
                        && lastBox.width > newBox.width ) {
                    // Strip to the right of the new box's right edge, full height of the old box.
                    if ( lastBox.x + lastBox.width > newBox.x + newBox.width ) {
                        Rectangle tempInter = new Rectangle( newBox.x
                                + newBox.width, lastBox.y, (lastBox.x + lastBox.width)
                                - (newBox.x + newBox.width), lastBox.height );
                        g.drawImage( snapshot.getSubimage( tempInter.x,
                                tempInter.y, tempInter.width, tempInter.height ),
                                tempInter.x, tempInter.y, null );
                        newInter = null;
                    }
                    // Strip below the new box's bottom edge, full width of the old box.
                    if ( lastBox.y + lastBox.height > newBox.y + newBox.height ) {
                        Rectangle tempBigInter = new Rectangle( lastBox.x,
                                newBox.y + newBox.height, lastBox.width,
                                (lastBox.y + lastBox.height)
                                        - (newBox.y + newBox.height) );
                        g.drawImage(
                                snapshot.getSubimage( tempBigInter.x,
                                        tempBigInter.y, tempBigInter.width,
                                        tempBigInter.height ), tempBigInter.x,
                                tempBigInter.y, null );
                        newBigInter = null;
                    }
                }
                // The branches below choose which strips of lastBox lie outside this overlap, by
                // how it lines up with lastBox's left and top edges.
                intersect = lastBox.intersection( newBox );
                // The new box starts to the right of the old one, so a left strip of the old box
                // is exposed. Example: old (100,100,200,200), new (110,100,200,200) overlap at
                // (110,100,190,200); the heights match, so only (100,100,10,200) is restored.
                if ( lastBox.x < intersect.x ) {
                    if ( lastBox.height == intersect.height ) {
                        //Only redraw the left side
                        newInter = new Rectangle( lastBox.x, lastBox.y, intersect.x
                                - lastBox.x, intersect.height );
                        bInter = true;
                    } else {
                        // x < intersect
                        //y < intersect
                        if ( lastBox.y < intersect.y ) {
                            newInter = new Rectangle( lastBox.x, lastBox.y,
                                    intersect.x - lastBox.x, lastBox.height );
                            newBigInter = new Rectangle( intersect.x, lastBox.y,
                                    intersect.width, intersect.y - lastBox.y );
                            bInter = true;
                        }
                        //y == intersect
                        if ( lastBox.y == intersect.y ) {
                            newInter = new Rectangle( lastBox.x, lastBox.y,
                                    intersect.x - lastBox.x, lastBox.height );
                            newBigInter = new Rectangle( intersect.x,
                                    intersect.y + intersect.height,
                                    intersect.width, lastBox.height
                                            - intersect.height );
                            bInter = true;
                        }
                    }
                }
                // Overlap starts at the old box's left edge, meaning the new box is at the same x
                // or further left.
                if ( lastBox.x == intersect.x ) {
                    //x == intersect
                    if ( lastBox.y < intersect.y ) {
                        if ( lastBox.width == intersect.width ) {
                            //Only redraw the top side
                            newBigInter = new Rectangle( lastBox.x, lastBox.y,
                                    intersect.width, lastBox.height
                                            - intersect.height );
                            bInter = true;
                        } else {
                            //restore the right side
                            newInter = new Rectangle( lastBox.x + intersect.width,
                                    lastBox.y, lastBox.width - intersect.width,
                                    lastBox.height );
                            //and the strip above the intersection
                            newBigInter = new Rectangle( lastBox.x, lastBox.y,
                                    intersect.width, intersect.y - lastBox.y );
                            bInter = true;
                        }
                    }
                    if ( lastBox.y == intersect.y ) {
                        // With equal width and height the two boxes coincide; bInter is still set
                        // so the full restore below is skipped.
                        if ( lastBox.width == intersect.width
                                && lastBox.height == intersect.height )
                            // boxes coincide, nothing to restore
                            bInter = true;
                        if ( lastBox.width == intersect.width
                                && lastBox.height != intersect.height ) {
                            newBigInter = new Rectangle( intersect.x, intersect.y
                                    + intersect.height, intersect.width, lastBox.height
                                    - intersect.height );
                            bInter = true;
                        } else if ( lastBox.height == intersect.height
                                && lastBox.width != intersect.width ) {
                            newInter = new Rectangle( intersect.x + intersect.width,
                                    intersect.y, lastBox.width - intersect.width,
                                    intersect.height );
                            bInter = true;
                        } else if ( lastBox.height != intersect.height
                                && lastBox.width != intersect.width ) {
                            //restore the right side
                            newInter = new Rectangle( intersect.x + intersect.width,
                                    intersect.y, lastBox.width - intersect.width,
                                    lastBox.height );
                            //and the strip below the intersection
                            newBigInter = new Rectangle( intersect.x, intersect.y
                                    + intersect.height, intersect.width, lastBox.height
                                    - intersect.height );
                            bInter = true;
                        }
                    }
                }
            }

            // bInter stays false when the boxes do not meet, or no branch matched; then the whole
            // old box is restored.
            if ( bInter ) {
                if ( newBigInter != null )
                    g.drawImage( snapshot.getSubimage( newBigInter.x,
                            newBigInter.y, newBigInter.width, newBigInter.height ),
                            newBigInter.x, newBigInter.y, null );

                if ( newInter != null )
                    g.drawImage( snapshot.getSubimage( newInter.x, newInter.y,
                            newInter.width, newInter.height ), newInter.x,
                            newInter.y, null );
            } else
                g.drawImage( snapshot.getSubimage( lastBox.x, lastBox.y,
                        lastBox.width, lastBox.height ), lastBox.x, lastBox.y,
                        null );
        }

        // Size of the snapshot if it were rendered at zoomScale, used to keep the source region
        // inside that virtual image.
        int snapWidth = (int) (snapshot.getWidth() * zoomScale);
        int snapHeight = (int) (snapshot.getHeight() * zoomScale);
        // The source region is centred on the mouse point in zoomed coordinates and then clamped.
        // Example: point (400,300), scale 1.5, boxSize 200 gives x = 600 - 100 = 500 and y = 450 -
        // 100 = 350.
        int x = (int) (point.getX() * zoomScale - (boxSize / 2));
        if ( x < 0 )
            x = 0;
        if ( x + newBox.width > snapWidth )
            x = snapWidth - newBox.width;
        int y = (int) (point.getY() * zoomScale - (boxSize / 2));
        if ( y < 0 )
            y = 0;
        if ( y + newBox.height > snapHeight )
            y = snapHeight - newBox.height;

        // At step 0 the scale is 1.0, so the region is copied from the snapshot without
        // re-rendering.
        if ( zoomStep == 0 )
            image = snapshot.getSubimage( x, y, newBox.width, newBox.height );
        else
            try {
                image = ((DocPanel) currentView.getComponent()).renderRegion( x,
                        y, newBox.width, newBox.height, zoomScale );
            } catch ( IllegalArgumentException e ) {
                // Returns before lastBox is updated, so lastBox still refers to the previous box.
                return; // region could not be rendered
            }

        g.setPaintMode();
        g.drawImage( image, newBox.x, newBox.y, null );
        //Draw Box
        g.setXORMode( Color.white );
        // XOR outline, so the next call can erase it by drawing it again.
        g.draw( newBox );

        g.setPaintMode();
        g.setColor( saved );
        // Remembered so the next call knows which area to restore.
        lastBox = newBox;
    }

    private Rectangle computeBox( Point point, int boxSize, double width,
                                  double height ) {
        // Centres a boxSize square on the point; boxSize / 2 is integer division, so an odd size
        // is centred one pixel left and up.
        double x = point.getX() - (boxSize / 2);
        // make box size consistent
        double y = point.getY() - (boxSize / 2);
        // make box size consistent
        double actualWidth = boxSize;
        double actualHeight = boxSize;
        // A box crossing the left or top edge loses the overhanging part instead of being moved.
        // Example: point (50,40), size 200 gives x = -50 and y = -60, so the box becomes
        // (0,0,150,140).
        if ( x < 0 ) {
            actualWidth = boxSize + x;
            x = 0;
        }
        if ( y < 0 ) {
            actualHeight = boxSize + y;
            y = 0;
        }
        // On the right and bottom the box ends one pixel inside the image. Example: width 800, x
        // 680 gives 800 - 680 - 1 = 119.
        if ( actualWidth + x >= width )
            actualWidth = width - x - 1;
        if ( actualHeight + y >= height )
            actualHeight = height - y - 1;
        return new Rectangle( (int) x, (int) y, (int) actualWidth, (int) actualHeight );
    }
}
