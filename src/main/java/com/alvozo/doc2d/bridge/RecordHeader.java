/*
 * Plain holder for a record's fill type, layer type, dash id and angle, plus reserved fields, with
 * no logic.
 */
package com.alvozo.doc2d.bridge;

class RecordHeader
{
    int     fillType;
    short   layerType;
    int     dashId;
    int     reservedByte1, reservedByte2, reservedByte3, reservedByte4, reservedByte5;
    int     reservedWord1, reservedWord2;
    boolean reservedFlag1, reservedFlag2, reservedFlag3, reservedFlag4;
    double  angle;
    long    reservedLong;
}
