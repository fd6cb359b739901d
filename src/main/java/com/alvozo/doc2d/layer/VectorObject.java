package com.alvozo.doc2d.layer;

import com.alvozo.util.Config;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.Status;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.MissingResourceException;

/**
 * An element of a document which is drawn as a <i>vector</i> on the medium. A vector is a drawing
 * element which is made up of cartesian points.
 */
public class VectorObject extends LayerElement implements Serializable {


	/**
	* The shape object.
	*/
	Shape shape;

	/**
	* The line effect index.
	*/
	short effectIndex;

	/**
	* The color of the vector object.
	*/
	Color color;

	/**
	 * The resource bundle containing the parameters needed by Document.
	 */
	static Config config;

	/**
	 * False when the Document config is missing or lacks Vector.AntiAlias.
	 */
	static boolean antiAlias;

	static {
		try {
			config = Config.load("Document");
		}
		catch (MissingResourceException ex) {
			Status.log(2, ex.getMessage());
		}

		try {
			antiAlias = config != null && config.getBoolean("Vector.AntiAlias", false);
		}
		catch (MissingResourceException ex) {
			Status.log(2, ex.getMessage());
			System.err.println(ex);
			antiAlias = false;
		}

	}

	private transient Rectangle2D cachedBounds;


	/**
	 * Creates a VectorObject.
	 *
	 * @param order The integer (short) value to be used to sort this element (among others) and
	 *              determine the order in which this and other elements should be rendered (painted).
	 * @param shape  The <code>Shape</code> of the document element.
	 * @param effectIndex  The index of the line renderer used to draw the shape.
	 * @param color  The color in which to draw the vector object.
	 */
	public VectorObject(short order, Shape shape, short effectIndex, Color color) {
		super(order);
		this.shape = shape;
		this.effectIndex = effectIndex;
		this.color = color;
	}

	/**
	 * Draws this VectorObject on the graphic context with the specified viewer settings.
	 *
	 * @param layer     the layer containing this element.
	 * @param g2d       the graphic context onto which the document and its elements should be
	 *                  rendered.
	 * @param viewer    the settings to be used when rendering this element.
	 */
	public void paint(Layer layer, Graphics2D g2d, LayerViewer viewer) {

		// Set only for non-tiled drawing and before the visibility check. The hint stays on g2d
		// for the elements drawn after this one.
		if (!viewer.isTiled()) {
			if (antiAlias)
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			else
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
			}

		viewer.setOrder(order);
		if (!viewer.isVisible())
			return;

		g2d.setColor(viewer.adjustColor(color));

		// Retrieve the line renderer and draw the shape
		LineStyleRenderer renderer = (LineStyleRenderer)layer.backgrounds.get(effectIndex);
		renderer.draw(layer, g2d, shape);

	}



	/**
	 * Computes the bounds of this vector object, widened by the line width. The result is cached
	 * and computed only once.
	 */
	public Rectangle2D computeBounds(Layer layer) {
		// Widened by the full line width on every side and computed only once. Example: a 10x10
		// shape at 0,0 with width 2 gives (-2,-2,14,14).
		if (cachedBounds == null) {
			cachedBounds = shape.getBounds2D();
			double bufferWidth = ((LineStyleRenderer)layer.backgrounds.get(effectIndex)).getWidth();
			cachedBounds = new Rectangle2DDouble(cachedBounds.getX() - bufferWidth,
												 cachedBounds.getY() - bufferWidth,
												 cachedBounds.getWidth() + bufferWidth * 2,
												 cachedBounds.getHeight() + bufferWidth * 2);
		}
		return cachedBounds;
	}


	public double getExtent(Layer layer) {
		return ((LineStyleRenderer)layer.backgrounds.get(effectIndex)).getHalfWidth();
	}

	public Shape getShape(Layer layer) {
		return shape;
	}

	public void setShape(GeneralPath newShape) {
		shape = newShape;
	}

	/**
	 * Custom format with no default fields: shape, effect index, then colour as ARGB. readObject
	 * must read them in the same order. Example: red at alpha 128 is written as 0x80FF0000.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		writeShape(out, shape);
		out.writeShort(effectIndex);
		out.writeInt(color.getRGB()&0x00FFFFFF | (color.getAlpha()<<24));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Read the path into the line
		shape = readPath(in);
		effectIndex = in.readShort();
		// Passing true keeps the alpha stored in the top byte.
		color = new Color(in.readInt(), true);
	}

}
