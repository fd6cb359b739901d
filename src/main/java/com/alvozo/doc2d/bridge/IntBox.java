package com.alvozo.doc2d.bridge;

class IntBox
{
    int originX;
    int originY;
    int sizeX;
    int sizeY;
}
