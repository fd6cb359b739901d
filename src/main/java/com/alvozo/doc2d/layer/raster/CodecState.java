package com.alvozo.doc2d.layer.raster;

/**
*A CodecState object gathers the current state of a fax decoder
*into a single class.
*/
class CodecState{

/**
*Decoder mode codes */
static final int MODE_ONE = 1;
static final int MODE_TWO = 2;         
static final int MODE_THREE = 3;      
static final int MODE_FOUR = 4;         
static final int MODE_FIVE = 5;       
        
        
byte[] input;                     /** pointer to the byte array */
int inputPos;                     /** Position pointer for in. */
int inputLength;               /** Number of usable bytes in in */
int inByte;                   /** Current input byte for reading */
int bitBuffer;
int windowPos, windowCount;
int outPos;

int stepSize;
int[] windowEnds, blockEnds; /** for windows and block ends */

/** state machine variables */
int runLength, lastValue, weight, mode;
int limit;
int rowIndex, colIndex;
boolean done, flushed;

/******************************************************************************/

/**
*Instantiates a CodecState of the appropriate width and an input byte array */

public CodecState(int width, byte[] input){

        int adjustedWidth = width + 10;
        windowEnds = new int[adjustedWidth];

        windowCount = windowPos = 0;

        blockEnds = new int[adjustedWidth];

        for(int h = 0; h < 4; ++h)
                blockEnds[h] = width+1;

        inByte = 0;        
        stepSize = 1;

        this.input = input;
        inputPos = 0;
        inputLength = input.length;
        outPos = 0;
        rowIndex = MODE_FIVE*4 + 4;

        limit = width + 1;
        runLength = lastValue = 0;
        weight = 1;
        done = flushed = false;
        bitBuffer = 0;
        rowIndex = 0;
        colIndex = 0;
        mode = MODE_TWO;
}

}
