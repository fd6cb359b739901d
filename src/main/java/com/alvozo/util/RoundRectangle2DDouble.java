/*
 * A RoundRectangle2D.Double that serializes itself through Externalizable, writing x, y, width,
 * height, arc width and arc height as six raw doubles and reading them back in the same order.
 */
package com.alvozo.util;

import java.awt.geom.RoundRectangle2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

//Extends java.awt.geom.RoundRectangle2D.Double
//to provide serializablility
public class RoundRectangle2DDouble extends RoundRectangle2D.Double implements Externalizable {
    /**
     * Externalizable deserialization needs this public no-argument constructor, and readExternal
     * then replaces all six zero fields.
     */
    public RoundRectangle2DDouble() {
        super(0, 0, 0, 0, 0, 0);
    }

    public RoundRectangle2DDouble(double x, double y, double w, double h, double arcw, double arch) {
        super(x, y, w, h, arcw, arch);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeDouble(x);
        out.writeDouble(y);
        out.writeDouble(width);
        out.writeDouble(height);
        out.writeDouble(arcwidth);
        out.writeDouble(archeight);
    }

    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // Reads must follow writeExternal's order, because the stream holds only the six doubles
        // with no field names.
        x = in.readDouble();
        y = in.readDouble();
        width = in.readDouble();
        height = in.readDouble();
        arcwidth = in.readDouble();
        archeight = in.readDouble();
    }
}
