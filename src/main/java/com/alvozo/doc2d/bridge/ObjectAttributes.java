/*
 * Plain field record of an object's drawing attributes: scale, dash, fill and winding settings,
 * line width, pattern and hatch ids, closed flag and two colors.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.layer.ScaleFactors;

import java.awt.Color;

class ObjectAttributes
{
    ScaleFactors scale;
    int      dashId, fillMode, windingRule, lineWidth, curveFlags;
    int      patternIndex, rasterFillId, hatchId;
    int      headerSelector, reservedSelector1, reservedSelector2;
    boolean  closed;
    short    fillType;
    Color    foreColor;
    Color    backColor;
    long     reservedLong;
}
