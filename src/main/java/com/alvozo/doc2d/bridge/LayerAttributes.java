/*
 * Plain field record grouping a layer's scale, dash, fill, hatch, colors and rotation, plus
 * reserved slots.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.layer.ScaleFactors;

import java.awt.Color;

class LayerAttributes
{
    ScaleFactors scale;
    int dashId;
    short fillType;
    short reservedShort;
    int reservedSelector1, reservedSelector2;
    Color fillColor;
    Color penColor;
    int hatchId;
    long reservedLong;
    long rotation;
}
