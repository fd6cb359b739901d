/*
 * Draws a text box with a leader line that runs from an anchor point, through an elbow, to the
 * midpoint of the box side facing the anchor. Positions are kept in document coordinates and
 * mapped through the view transform for drawing, hit testing and handle dragging. processPoints
 * places the box and the anchor from the two points of a creation gesture, drag moves the box by
 * changing xform, and moveHandle moves the anchor. Unless an elbow has been fixed by a constructor
 * or by setElbowPos, draw recomputes it and stores it back, and dragging either part clears that
 * fixed flag.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.util.Ellipse2DDouble;
import com.alvozo.util.GeneralPathDouble;
import com.alvozo.util.Point2DDouble;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.Utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.StyleSheet;

public class TextCallout extends TextElement implements HandleTarget,
        LineAnchored {
    /**
     * Handle index of the single VertexHandle registered by the constructors; getHandlePoint and
     * moveHandle act only on this index.
     */
    static final int ANCHOR_INDEX = 0;
    static final int ELBOW_INDEX = 1;
    public Point2D anchorPos;
    public Point2D elbowPos;
    /**
     * True while elbowPos was supplied explicitly; when false, draw derives a new elbow from the
     * anchor and the box edge and overwrites elbowPos.
     */
    boolean elbowSet = false;
    /**
     * Color of the anchor dot and the leader lines; the constructors substitute black for null.
     */
    public Color lineColor;

    /**
     * Deep-copies the styled text by writing the document through an object stream and reading it
     * back, so the clone edits its own text. The view transform is copied into a new
     * AffineTransform, but the elbow is not passed on, so the clone recomputes it on its first
     * draw. Serialization or class-loading failures surface as CloneNotSupportedException.
     */
    public Object clone() throws CloneNotSupportedException {
        try {
            ByteArrayOutputStream boStream = new ByteArrayOutputStream();
            ObjectOutputStream ooStream = new ObjectOutputStream(boStream);
            ooStream.writeObject(document);

            ByteArrayInputStream baiStream = new ByteArrayInputStream(boStream.toByteArray());
            ObjectInputStream oiStream = new ObjectInputStream(baiStream);
            StyledDocument newDoc = (StyledDocument) oiStream.readObject();

            TextCallout textCallout;
            // A null anchor is passed through as null, so the clone also skips drawing until an
            // anchor is set.
            if (anchorPos != null)
                textCallout = new TextCallout(
                        new AffineTransform(xform), newDoc, new Point2DDouble(anchorPos),
                        getLineColor());
            else
                textCallout = new TextCallout(
                        new AffineTransform(xform), newDoc, null,
                        getLineColor());
            textCallout.lineColor = lineColor;

            // Replaces the new pane's typing attributes with this pane's, so text typed into the
            // clone picks up the same style.
            ScaledTextPane pane = textCallout.getEditorPane();
            pane.getInputAttributes().removeAttributes(pane.getInputAttributes());
            pane.getInputAttributes().addAttributes(getEditorPane().getInputAttributes());
            textCallout.attributeSet = attributeSet;

            return textCallout;
        } catch(IOException ex) {
            throw new CloneNotSupportedException();
        } catch (ClassNotFoundException ex) {
            throw new CloneNotSupportedException();
        }
    }

    /**
     * A non-null elbow is copied and marked as fixed, while a null elbow is left for draw to
     * compute. Only the anchor handle is registered, at ANCHOR_INDEX.
     */
    public TextCallout(AffineTransform curView_, StyledDocument document_,
            Point2D anchorPos_, Point2D elbowPos_, Color lineColor_) {
        super(curView_, document_);
        anchorPos = anchorPos_;
        if (elbowPos_ == null)
            elbowPos = elbowPos_;
        else {
            elbowPos = new Point2DDouble(elbowPos_);
            elbowSet  = true;
        }
        if (lineColor_ == null)
            lineColor = new Color(0, 0, 0);
        else
            lineColor = lineColor_;

        // Adds the callout's own property names, the same ones moveHandle later passes to
        // updateProperties.
        this.propertySet.addNames(new String[]{"anchorPos", "elbowPos", "lineColor"});

        cornerHandles.add(new VertexHandle(this, ANCHOR_INDEX));

        setLabel("TextCallout");
    }

    public TextCallout(AffineTransform curView_,
            StyledDocument document_, Point2D anchorPos_, Color lineColor_) {
        this(curView_, document_, anchorPos_, null, lineColor_);
    }

    /**
     * Same setup as the document constructor, but the text starts in a new empty
     * DefaultStyledDocument backed by a fresh StyleSheet.
     */
    public TextCallout(AffineTransform curView_, Point2D anchorPos_,
            Point2D elbowPos_, Color lineColor_) {
        super(curView_, new DefaultStyledDocument(new StyleSheet()));
        anchorPos = anchorPos_;
        if (elbowPos_ == null)
            elbowPos = elbowPos_;
        else {
            elbowPos = new Point2DDouble(elbowPos_);
            elbowSet  = true;
        }
        if (lineColor_ == null)
            lineColor = new Color(0, 0, 0);
        else
            lineColor = lineColor_;

        this.propertySet.addNames(new String[]{"anchorPos", "elbowPos", "lineColor"});

        cornerHandles.add(new VertexHandle(this, ANCHOR_INDEX));

        setLabel("TextCallout");
    }

    public TextCallout(AffineTransform curView_, Point2D anchorPos_,
            Color lineColor_) {
        this(curView_, anchorPos_, null, lineColor_);
    }

    public TextCallout(AffineTransform curView_, Point2D anchorPos_) {
        this(curView_, anchorPos_, null, null);
    }

    /**
     * Builds an empty callout with no anchor, records the font settings as properties and applies
     * them as the text style. bold and italic are unboxed, so they must not be null.
     */
    public TextCallout(AffineTransform curView_,
            String fontName, Integer fontSize,
            Color fontColor, Boolean bold, Boolean italic,
            Color lineColor_) {
        this(curView_);

        anchorPos = null;
        if (lineColor_ == null)
            lineColor = new Color(0, 0, 0);
        else
            lineColor = lineColor_;

        properties.setProperty("fontName", fontName);
        properties.setProperty("fontSize", fontSize);
        properties.setProperty("fontColor", fontColor);
        properties.setProperty("bold", bold);
        properties.setProperty("italic", italic);

        applyStyle(fontSize, fontName, fontColor, bold.booleanValue(),
                italic.booleanValue());
    }

    /**
     * Starts with an empty document, no anchor and a black line; processPoints or setAnchorPos
     * supplies the anchor later.
     */
    public TextCallout(AffineTransform curView_) {
        this(curView_, new DefaultStyledDocument(new StyleSheet()), null,
                null);
    }

    /**
     * Sets the anchorPos property.
     *
     * @param anchorPos_ The value for anchorPos.
     */
    public void setAnchorPos(Point2D anchorPos_) {
        anchorPos = anchorPos_;
    }

    /**
     * Sets the elbowPos property.
     *
     * @param elbowPos_ The value for elbowPos.
     */
    public void setElbowPos(Point2D elbowPos_) {
        // Marking the elbow as fixed stops draw from recomputing it; a null value is still
        // recomputed, because draw also checks for null.
        elbowPos = elbowPos_;
        elbowSet  = true;
    }

    /**
     * Sets the lineColor property.
     *
     * @param lineColor_ The value for the lineColor property.
     */
    public void setLineColor(Color lineColor_) {
        lineColor = lineColor_;
    }

    /**
     * Returns the anchorPos property.
     *
     * @return The value for the anchorPos property.
     */
    public Point2D getAnchorPos() {
        return anchorPos;
    }

    /**
     * Returns the elbowPos property.
     *
     * @return The value for the elbowPos property.
     */
    public Point2D getElbowPos() {
        return elbowPos;
    }

    /**
     * Returns the lineColor property.
     *
     * @return The value for the lineColor property.
     */
    public Color getLineColor() {
        return lineColor;
    }

    /**
     * Converts the screen point back to document coordinates through the inverse view transform,
     * and ignores the move if the view cannot be inverted. Only the anchor handle moves anything,
     * but any handle move clears the fixed elbow so the next draw rebuilds it. During regrouping
     * the property update is skipped.
     */
    public void moveHandle(DocumentView view, Point point, int index,
            boolean regrouping) {
        AffineTransform curViewI;

        try {
            curViewI = view.getTransform().createInverse();
        } catch (NoninvertibleTransformException ex) {
            return;
        }

        if (index == ANCHOR_INDEX) {
            anchorPos = new Point2DDouble(curViewI.transform(point, null));
            view.getComponent().repaint();
        }
        elbowSet = false;

        if (!regrouping)
            this.propertySet.updateProperties(new String[]{"anchorPos", "elbowPos"});
    }

    public Point2D getHandlePoint(DocumentView view, int index) {
        Point2D p;

        // Only handle 0, the anchor, exists; any other index yields null. The anchor is mapped
        // into screen coordinates.
        if (index == 0)
            p = view.getTransform().transform(anchorPos, null); //transform to screen
        else
            return null;

        return p;
    }

    /**
     * Utility method to compute the center of the transformed bounding box
     * of the text callout element.
     *
     * @return The center of the transformed bounding box of the text callout.
     */
    Point2D getCenter(DocumentView view) {
        Rectangle2D bounds = getTransformedShape(view).getBounds2D();

        return new Point2DDouble(bounds.getCenterX(), bounds.getCenterY());
    }

    /**
     * Draw the text callout element.
     *
     */
    public void draw(Graphics2D g, DocumentView view) {
        // Without an anchor there is no leader, and neither the lines nor the text are drawn.
        if (anchorPos == null) {
            return;
        }
        Rectangle2D bounds = getTransformedShape(view).getBounds2D();
        Point2D curAnchorPos = view.getTransform().transform(anchorPos, null);
        // The leader ends at the midpoint of the box side facing the anchor; every point here is
        // in screen coordinates.
        Point2D edgePoint = computeEdgePoint(curAnchorPos, bounds);
        Point2D elbow;
        // A computed elbow is stored back in document coordinates, so getElbowPos reflects what
        // was drawn; a noninvertible view aborts the draw.
        if (!elbowSet || elbowPos == null) {
            AffineTransform curViewI;
            try {
                curViewI = view.getTransform().createInverse();
            } catch (NoninvertibleTransformException e) {
                return;
            }
            elbow = computeElbow(curAnchorPos, edgePoint);
            elbowPos = new Point2DDouble(curViewI.transform(elbow, null));
        }
        else
            elbow = view.getTransform().transform(elbowPos, null);

        Color originalColor = g.getColor();
        Stroke originalStroke = g.getStroke();
        g.setColor(lineColor);
        g.setStroke(new BasicStroke(1.0F));
        // The 3x3 dot spans from one unit before to two units after the anchor on each axis, and
        // it is both filled and outlined.
        Ellipse2DDouble anchor = new Ellipse2DDouble(
                curAnchorPos.getX() - 1.0, curAnchorPos.getY() - 1.0, 3, 3);
        g.fill(anchor);
        g.draw(anchor);
        g.draw(new Line2D.Double(curAnchorPos, elbow));
        g.draw(new Line2D.Double(elbow, edgePoint));

        // The text is painted over the leader lines, and then the caller's color and stroke are
        // restored.
        super.draw(g, view);

        g.setColor(originalColor);
        g.setStroke(originalStroke);
    }

    /**
     * Builds a two-segment leader: a 45-degree run from the anchor, then a horizontal or vertical
     * run to the target along the axis with the larger difference. Example: for anchor (0,0) and
     * target (10,4), xDif 10 exceeds yDif 4 and the anchor lies to the left, so the elbow is
     * (4,4). When the differences are equal the elbow is the target itself, which gives one
     * straight diagonal.
     */
    protected Point2D computeElbow(Point2D anchorPoint, Point2D boxCenter) {
        double newX = boxCenter.getX();
        double newY = boxCenter.getY();
        double xDif = Math.abs(anchorPoint.getX() - boxCenter.getX());
        double yDif = Math.abs(anchorPoint.getY() - boxCenter.getY());

        if (xDif > yDif) {
            if (anchorPoint.getX() < boxCenter.getX())
                newX = anchorPoint.getX() + yDif;
            else
                newX = anchorPoint.getX() - yDif;
        }
        else if (xDif < yDif) {
            if (anchorPoint.getY() < boxCenter.getY())
                newY = anchorPoint.getY() + xDif;
            else
                newY = anchorPoint.getY() - xDif;
        }

        return new Point2DDouble(newX, newY);
    }

    /**
     * Picks the midpoint of the box side facing the anchor: the left or right side when the
     * horizontal offset from the centre is larger, otherwise the top or bottom side. Example: a
     * box at (10,10) of size 20x10 has centre (20,15); for anchor (0,14), xDif 20 exceeds yDif 1
     * and the anchor lies to the left, so the point is (10,15).
     */
    protected Point2D computeEdgePoint(Point2D anchorPoint, Rectangle2D bbox) {
        Point2D center = new Point2DDouble(bbox.getCenterX(), bbox
                .getCenterY());
        double newX = center.getX();
        double newY = center.getY();
        double xDif = Math.abs(anchorPoint.getX() - center.getX());
        double yDif = Math.abs(anchorPoint.getY() - center.getY());

        if (xDif > yDif) {
            if (anchorPoint.getX() < center.getX()) {
                newX = bbox.getX();
                newY = bbox.getY() + bbox.getHeight() / 2;
            }
            else {
                newX = bbox.getX() + bbox.getWidth();
                newY = bbox.getY() + bbox.getHeight() / 2;
            }
        }
        else if (xDif < yDif) {
            if (anchorPoint.getY() < center.getY()) {
                newX = bbox.getX() + bbox.getWidth() / 2;
                newY = bbox.getY();
            }
            else {
                newX = bbox.getX() + bbox.getWidth() / 2;
                newY = bbox.getY() + bbox.getHeight();
            }
        }
        else {
            // Equal offsets, including an anchor exactly at the centre, fall back to the top or
            // bottom midpoint.
            if (anchorPoint.getY() < center.getY()) {
                newX = bbox.getX() + bbox.getWidth() / 2;
                newY = bbox.getY();
            }
            else {
                newX = bbox.getX() + bbox.getWidth() / 2;
                newY = bbox.getY() + bbox.getHeight();
            }
        }

        return new Point2DDouble(newX, newY);
    }

    /**
     * Expects points[0] as the anchor and points[1] as the box origin, both in screen coordinates;
     * fewer than two points returns 0 and changes nothing. A noninvertible view throws
     * IllegalArgumentException instead of returning.
     */
    public int processPoints(DocumentView view, Point[] points,
            boolean force, boolean update) {
        AffineTransform curViewI;
        double factor;

        if(points.length < 2)
            return 0;

        try {
            curViewI = view.getTransform().createInverse();
        } catch (NoninvertibleTransformException ex) {
            throw new IllegalArgumentException(ex.toString());
        }

        factor = Utility.calculateTransformScaleX(view.getTransform());

        // Box transform: translate to the second point, scale by the view's x scale times 1200/72,
        // then map back through the inverse view so that xform ends in document coordinates.
        xform = AffineTransform.getTranslateInstance(points[1].getX(), points[1].getY());
        xform.scale(factor * 1200.0 / 72,
                factor * 1200.0 / 72);

        xform.preConcatenate(curViewI);

        // Set anchor position
        anchorPos = new Point2DDouble(curViewI.transform(points[0], null));

        return MarkupTool2.FINISHED;
    }

    /**
     * Moves the box by the screen-space delta, converted through MarkupElement.createViewTransform
     * and applied after the existing xform, while the anchor stays where it is. The fixed elbow is
     * cleared so the leader is rebuilt on the next draw, and a noninvertible view aborts the drag.
     */
    public void drag(DocumentView view, Point2D start,
            Point2D end, boolean regrouping) {
        AffineTransform curViewI;

        try {
            curViewI = view.getTransform().createInverse();
        } catch (NoninvertibleTransformException ex) {
            return;
        }

        // Reposition
        xform.preConcatenate(MarkupElement.createViewTransform(view, AffineTransform.getTranslateInstance(
                end.getX() - start.getX(), end
                .getY()
                - start.getY())));
        elbowSet = false;

        if (!regrouping)
            this.propertySet.updateProperties(new String[]{"xform"});

        view.getComponent().repaint();
    }

    /**
     * Utility method to return the text callout elements outline shape
     * transformed into current view coordinates.
     *
     * @return The text callouts transformed outline shape.
     */
    public Shape getTransformedShape(DocumentView view) {
        return getTransform(view).createTransformedShape(getEditorPane().getPaintBounds());
    }

    public Shape getBoxShape(DocumentView view) {
        return getTransformedShape(view);
    }

    /**
     * Returns the shape for the current callout being drawn. This includes a
     * small circle at the anchor pos, a line from the anchor to the elbow, a line
     * from the elbow point to the center of the text bbox, and the transformed
     * text bbox.
     *
     * @return The shape for the text callout element.
     */
    public Shape getShape(DocumentView view) {
        // Unlike draw, this hit shape always recomputes the elbow toward the box centre and
        // ignores elbowPos, so it can differ from the drawn leader when the elbow is fixed.
        if (anchorPos == null) {
            return null;
        }

        Point2D curAnchorPos = view.getTransform().transform(anchorPos, null);
        Point2D boxCenter = getCenter(view);
        Point2D elbow = computeElbow(curAnchorPos, boxCenter);
        Area area = new Area(new Ellipse2D.Double(curAnchorPos.getX() - 2.0,
                curAnchorPos.getY() - 2.0, 5.0, 5.0));
        GeneralPathDouble line = new GeneralPathDouble(Path2D.WIND_NON_ZERO,
                3);

        line.moveTo(curAnchorPos.getX(), curAnchorPos.getY());
        line.lineTo(elbow.getX(), elbow.getY());
        line.lineTo(boxCenter.getX(), boxCenter.getY());

        Stroke stroke = new BasicStroke(5.0F);
        // Stroking the path turns the thin leader into a band 5 units wide, so it can be hit.
        area.add(new Area(stroke.createStrokedShape(line)));
        area.add(new Area(getTransformedShape(view)));

        return area;
    }

    public Rectangle2D getBoxBounds(DocumentView view) {
        return getTransformedShape(view).getBounds2D();
    }

    /**
     * Returns the bounding box of the transformed text box together with a
     * small area around the text callouts line anchor point.
     *
     * @return Rectangle2D covering the text box and the anchor point.
     */
    public Rectangle2D getHandleBounds(DocumentView view) {
        if (anchorPos == null) {
            return null;
        }

        Rectangle2D bbox = getTransform(view).createTransformedShape(getEditorPane().getPaintBounds()).getBounds2D();
        Point2D curAnchorPos = view.getTransform().transform(anchorPos, null);
        // Grows the box bounds to include a 4x4 square around the anchor. Example: anchor (0,0)
        // with box (10,10,20,10) gives x=-2, y=-2, width 32 and height 22.
        double x = Math.min(curAnchorPos.getX() - 2.0, bbox.getX());
        double y = Math.min(curAnchorPos.getY() - 2.0, bbox.getY());
        double width = Math.max(curAnchorPos.getX() + 2.0, bbox.getX()
                + bbox.getWidth())
                - x;
        double height = Math.max(curAnchorPos.getY() + 2.0, bbox.getY()
                + bbox.getHeight())
                - y;

        return new Rectangle2DDouble(x, y, width, height);
    }
}
