/*
 * A Point2D.Double that serializes itself through Externalizable, writing x and then y as two raw
 * doubles and reading them back in that order.
 */
package com.alvozo.util;

import java.awt.geom.Point2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

//Extends java.awt.geom.Point2D.Double
//to provide serializablility
public class Point2DDouble extends Point2D.Double implements Externalizable {
    /**
     * Externalizable deserialization needs this public no-argument constructor, and readExternal
     * then fills in the coordinates.
     */
    public Point2DDouble() {
        super(0, 0);
    }

    public Point2DDouble(Point2D p) {
        super(p.getX(), p.getY());
    }

    public Point2DDouble(double x, double y) {
        super(x, y);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeDouble(x);
        out.writeDouble(y);
    }

    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // Reads must follow writeExternal's order, x before y.
        x = in.readDouble();
        y = in.readDouble();
    }

}
