/*
 * A Rectangle2D.Double that serializes itself through Externalizable, writing x, y, width and
 * height as four raw doubles and reading them back in the same order.
 */
package com.alvozo.util;

import java.awt.geom.Rectangle2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

//Extends java.awt.geom.Rectangle2D.Double
//to provide serializablility
public class Rectangle2DDouble extends Rectangle2D.Double implements Externalizable {
    /**
     * Externalizable deserialization needs this public no-argument constructor, and readExternal
     * then overwrites the zero rectangle.
     */
    public Rectangle2DDouble() {
        super(0, 0, 0, 0);
    }

    public Rectangle2DDouble(double x, double y, double w, double h) {
        super(x, y, w, h);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeDouble(x);
        out.writeDouble(y);
        out.writeDouble(width);
        out.writeDouble(height);
    }

    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // The order must match writeExternal exactly; swapping two reads would swap those two
        // fields.
        x = in.readDouble();
        y = in.readDouble();
        width = in.readDouble();
        height = in.readDouble();
    }
}
