/*
 * Plain record of foreground and background alpha plus two reserved ints.
 */
package com.alvozo.doc2d.bridge;

class IntBox
{
    int foreAlpha;
    int backAlpha;
    int reservedByte1;
    int reservedByte2;
}
