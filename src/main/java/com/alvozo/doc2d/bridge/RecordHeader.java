package com.alvozo.doc2d.bridge;

class RecordHeader
{
    int     id;
    int     type;
    int     width;
    int     height;
    int     depth;
    int     stride;
    int     count;
    boolean hidden;
    boolean locked;
    int     order;
    int     slot;
    boolean enabled;
    int     mode;
    boolean linked;
    double  scale;
    long    timestamp;
}
