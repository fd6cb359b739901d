package com.alvozo.doc2d.bridge;

import java.awt.Color;

class PaletteData
{
    int rows;
    int cols;
    int bits;
    Color[] palette;
    Integer[] indices;
}
