/*
 * Plain holder pairing a ScaleFactors dimension with index, bounds, color, angle, fill type and
 * translucency.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.layer.ScaleFactors;

import java.awt.Color;

class StyleAttributes
{
    ScaleFactors dimension;
    int index;
    int x, y, width, height;
    Color color;
    double angle;
    int fillType;
    int translucency;
}
