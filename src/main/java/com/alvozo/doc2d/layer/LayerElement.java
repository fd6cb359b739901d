package com.alvozo.doc2d.layer;

import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The base for all items that can be placed into a layer.
 *
 *
 * @see ObjectGroup
 * @see ColoredObject
 */
public abstract class LayerElement implements Serializable {

    short order;

    public LayerElement() {
    }

    /**
     * Constructor
     *
     * @param order
     */
    public LayerElement(short order) {
        this.order = order;
    }

    /**
     * When called this element should paint itself to the graphics context.
     *
     * @param layer
     * @param g2
     * @param viewer
     */
    public abstract void paint(Layer layer, Graphics2D g2,LayerViewer viewer);

    public abstract Rectangle2D computeBounds(Layer layer);


    public double getExtent(Layer layer) {
        return 0;
    }
    
    public Shape getShape(Layer layer) { return null; }

    public void setShape(GeneralPath shape) { 
        Status.log(4,"Missing setShape for:"+this);
    }

    void writeShape(ObjectOutputStream out,Shape shape) throws IOException {
      Utility.writeGeneralPath(out, shape);
    }

    void writePath(ObjectOutputStream out, GeneralPath path) throws IOException {
        Utility.writeGeneralPath(out, path);
   }

    GeneralPath readPath(ObjectInputStream in) throws IOException {
        return Utility.readGeneralPath(in);
    }

}
