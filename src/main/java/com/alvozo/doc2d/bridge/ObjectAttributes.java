package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.layer.ScaleFactors;

import java.awt.Color;

class ObjectAttributes
{
    int      index;
    ScaleFactors dimension;
    int      count;
    int      width, height;
    boolean  visible;
    short    style;
    int      depth;
    int      order;
    int      group;
    int      slot;
    Color    primaryColor;
    Color    secondaryColor;
    int      x, y;
    long     timestamp;
    int      extra;
}
