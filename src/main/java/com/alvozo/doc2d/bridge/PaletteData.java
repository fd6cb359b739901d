/*
 * Plain holder for a gradient's type, color count, flags, colors and alphas.
 */
package com.alvozo.doc2d.bridge;

import java.awt.Color;

class PaletteData
{
    int gradientType;
    int colorCount;
    int gradientFlags;
    Color[] colors;
    Integer[] alphas;
}
