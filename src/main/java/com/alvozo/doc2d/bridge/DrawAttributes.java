/*
 * Holds drawing parameters in plain package-private fields with no behavior of its own. The three
 * style constants are distinct single bits (1, 2, 4), so each can be told apart in a bit mask.
 */
package com.alvozo.doc2d.bridge;

import java.awt.Color;

class DrawAttributes
{

    static final int STYLE_SOLID = 1;

    static final int STYLE_DASHED = 2;

    static final int STYLE_DOTTED = 4;

    int fillMode;

    int lineStyle;

    double x;

    double y;

    double width;

    double height;

    double rotation;

    double scaleX;

    double scaleY;

    double opacity;

    Color color;

    short weight;

    int fontSize;

    String text;

    int alignment;

    int justification;

    int layerIndex;

    int pageNumber;

    int pageCount;

    double angle;

    int marginLeft;

    int marginTop;
}
