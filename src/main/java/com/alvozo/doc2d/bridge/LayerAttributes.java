package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.layer.ScaleFactors;

import java.awt.Color;

class LayerAttributes
{
    ScaleFactors dimension;
    int count;
    short lineStyle;
    short lineWidth;
    int layerIndex;
    Color fillColor;
    Color strokeColor;
    int flagsA, flagsB;
    long startTime, endTime;
}
