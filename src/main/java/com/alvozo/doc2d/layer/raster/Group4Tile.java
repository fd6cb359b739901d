/*
 * Decodes tiles of Group 4 fax-compressed bilevel data into Rasters that hold one byte per pixel.
 * getRaster2 decodes one whole tile and keeps the result behind a soft reference; assembleRaster
 * decodes a grid of tiles and scales the requested view down into one Raster. Decoding goes line
 * by line: decodeCommand reads mode codes against the previous line's change positions (blockEnds)
 * and writes the current line's changes into windowEnds, calling decodeWhiteRun, decodeBlackRun
 * and findEOL as needed; decodeLine then swaps the two arrays. The codec fields and
 * pixels/pixelPos are per-instance state shared by these methods, so decoding one tile from two
 * threads at once would mix that state.
 */
package com.alvozo.doc2d.layer.raster;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.EOFException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Arrays;

/**
 * Holds the compressed bytes and the tile size, and exposes the decoded pixels through getRaster2;
 * the cached raster field is transient, so a deserialized tile decodes again on first use.
 */
public class Group4Tile implements RasterTile, Serializable{
    
    // A Group4 tile consists of a group 4 fax compressed byte array.  It is
    // uncompressed by calling getRaster2().
    
    int width, height, depth, options;
    /**
     * Compressed input, handed to each new CodecState; the constructor stores the caller's array
     * reference, not a copy.
     */
    byte data[];
    /**
     * Counts lines completed by decodeLine across every decode of this tile; nothing in this class
     * reads it.
     */
    int lineCount;
    
    // Code word masks
    
    static final int FLAG_TERMINAL  = 1 << 15;
    /**
     * Checked only when FLAG_TERMINAL is set: clear means the word adds to the pending run in
     * lastValue and more code of the same colour follows; set means the word packs a run plus a
     * second value.
     */
    static final int FLAG_EXTENDED  = 1 << 14;
    static final int MASK_RUN_SHORT = 0x7800;
    static final int RUN_BITS_SHORT = 11;
    static final int MASK_RUN_11    = 0x7FF;
    static final int MASK_NIBBLE_LOW    = (1 << 4) - 1;
    static final int MASK_EXT_DELTA     = 0x3FC0;
    /**
     * Operator precedence makes this ((1 << 6) - 1) << 8, i.e. 63 << 8 = 0x3F00, selecting bits 8
     * to 13.
     */
    static final int MASK_EXT_RUN       = (1 << 6) - 1 << 8;
    static final int MASK_CODE_BITS     = 15;
    static final int MASK_NIBBLE_HIGH   = 0xF0;
    static final int SHIFT_NIBBLE       = 4;
    static final int BYTE_BITS          = 8;
    
    // Decompression states
    
    static final int RESULT_LINE    = 1;
    static final int RESULT_EOF     = 2;
    static final int RESULT_BLOCK   = 3;
    
    // Transition states
    
    static final int STATE_ROW_START    = 24;
    
    // Decompression modes
    
    static final int MODE_PASS          = 1;
    static final int MODE_HORIZONTAL    = 2;
    static final int MODE_VERTICAL      = 3;
    
    // Command errors
    
    static final int ERR_COMMAND    = -1;
    static final int ERR_MODE       = -2;
    static final int ERR_EOL        = -3;
    static final int ERR_WHITE_RUN  = -11;
    static final int ERR_BLACK_RUN  = -12;
    static final int ERR_LINE       = -13;
    static final int RESULT_OK      = 0;
    
    // Used in byte maps
    
    static final byte BIT_ZERO  = 0;
    static final byte BIT_ONE   = 1;
    static final byte BIT_NEG   = -1;
    static final byte BIT_UNIT  = 1;
    /**
     * Block length caps each arraycopy, so a 2500-pixel run is written as 1024 + 1024 + 452 bytes.
     */
    static final byte ZERO_BLOCK[] = new byte[1024];
    static final byte ONE_BLOCK[] = new byte[1024];
    static final byte NEG_BLOCK[] = new byte[1024];
    static final byte ONE_PATTERN[] = new byte[1024];
    static final int ROW_SHIFT = 10;
    
    // Modes
    
    public static final int MODE_1D = 1;
    public static final int MODE_2D = 2;
    
    // Codec vars
    
    int columns, byteLimit, codeWord, peekBits, status, runsLeft = 0, curPos;
    
    // Rasterizer vars
    
    byte [] pixels;
    int pixelPos;

    /**
     * Holds the last decoded raster without keeping it from garbage collection; null until the
     * first decode and after deserialization.
     */
    transient SoftReference cachedRaster;
    
    /**
     * Compile-time switch; false makes getRaster2 decode on every call and never store a result.
     */
    static final boolean ENABLE_CACHE = true;
    
    /**
     * Fills the shared source blocks once per class load so rasterizers can copy runs instead of
     * looping per pixel.
     */
    static
    {
        // Generate a sequence of bytes for a contiguous block of 0s
        
        Arrays.fill(ZERO_BLOCK, BIT_ZERO);
        
        // Generate the same for 1s
        
        Arrays.fill(ONE_BLOCK, BIT_ONE);
        
        // Generate the same for -1s
        
        Arrays.fill(NEG_BLOCK, BIT_NEG);
        
        Arrays.fill(ONE_PATTERN, BIT_UNIT);
    }
    
    /**
     * Only stores the arguments; no decoding happens until getRaster2 or assembleRaster.
     */
    public Group4Tile(byte [] data, int width, int height, int depth,
        int options)
    {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.options = options;
        this.data = data;
    }
    
    public int getHeight()
    {
        return this.height;
    }
    
    public int getWidth()
    {
        return this.width;
    }
    
    /**
     * Returns the cached raster while the soft reference still holds it; otherwise decodes up to
     * height lines, rasterizing each one straight after decoding, and wraps the bytes in a
     * one-band Raster.
     */
    public java.awt.image.Raster getRaster2() throws TableException
    {
        if(ENABLE_CACHE && cachedRaster != null)
        {
            Raster raster = (Raster)cachedRaster.get();
            
            if(raster != null)
            {
                return raster;
            }
        }

        int row = 0;
        
        // runsLeft and pixelPos are instance fields that a previous decode or assembleRaster may
        // have left non-zero.
        runsLeft = 0;
        
        this.pixelPos = 0;
        
        int [] ends = null;
        
        // A fresh CodecState starts reading at the beginning of data with empty change lists.
        CodecState state = new CodecState(width, data);
        DataBuffer dbuf;
        
        // The new array is all zeros, so rows never reached because the input ended early stay 0.
        this.pixels = new byte[width * height];
        
        try
        {
            while(row < this.height)
            {
                // Counts attempted lines; decoding stops at height even if data holds more lines.
                row++;
                
                ends = this.decodeLine(state);
                
                this.rasterizeTransitions(ends);
            }
        }
        catch(EOFException e)
        {
            
        }
        catch(Exception e)
        {
            // Any other failure from decoding or rasterizing is rethrown as a TableException
            // carrying the cause's text; an EOFException instead ends decoding quietly and keeps
            // the lines already written.
            throw new TableException("Could not decompress tile: " + e);
        }
        
        // The buffer wraps the pixels array itself, so the raster sees exactly the decoded bytes.
        dbuf = new DataBufferByte(this.pixels, this.pixels.length);
        
        // One band, pixel stride 1, scanline stride width and band offset 0 give row r, column c
        // at index r * width + c; a null origin places the raster at (0, 0).
        WritableRaster raster = Raster.createInterleavedRaster(dbuf, width,
            height, width, 1, new int[]{0}, null);

        if(ENABLE_CACHE)
        {
            // The garbage collector may clear a soft reference under memory pressure, after which
            // the next call decodes again.
            cachedRaster = new SoftReference(raster);
        }
        
        ends = null;
        dbuf = null;
        // Only the field is cleared; the returned raster still reaches the array through its data
        // buffer.
        this.pixels = null;
        
        return (Raster)raster;
    }
    
     // Expands completely and returns an array of transitions for this line
    
    int [] decodeLine(CodecState state) throws TableException, EOFException
    {
        // Calls decodeCommand until it reports a finished row (RESULT_BLOCK) or an input stop
        // (RESULT_LINE), mapping each error status to an exception; other statuses loop again.
        int status = 0;
        int [] ends = null;
        
        do
        {
            status = decodeCommand(state);
            
            if(status == this.RESULT_BLOCK)
            {
                // After a finished row, stepSize 5 matches no case of the stepSize switch in
                // decodeCommand, so the next row begins with no special setup.
                state.stepSize = 5;
                
                // The finished line becomes blockEnds, the reference for the next line, and the
                // old reference array is reused for writing; the returned array is not a copy and
                // is written again as the current line two calls later.
                ends = state.windowEnds;
                
                // Swap window and block buffers
                
                state.windowEnds = state.blockEnds;
                state.blockEnds = ends;
                state.windowCount = 0;
                state.bitBuffer = 0;
                
                // windowCount and bitBuffer are reset first so the next row writes from index 0
                // and reads the new reference from its start.
                this.lineCount++;
                
                return(ends);
            }
            else if(status == this.ERR_COMMAND)
            {
                throw(new TableException("Bad command cast in " +
                    "GroupIVTile.trl_Expand()"));
            }
            else if(status == this.ERR_MODE)
            {
                throw(new TableException("Bad mode cast in " +
                    "GroupIVTile.trl_Expand()"));
            }
            else if(status == this.ERR_EOL)
            {
                throw(new TableException("Bad EOL cast in " +
                    "GroupIVTile.trl_Expand()"));
            }
            else if(status == this.ERR_WHITE_RUN)
            {
                throw(new TableException("Bad white run-length cast in " +
                    "GroupIVTile.trl_Expand()"));
            }
            else if(status == this.ERR_BLACK_RUN)
            {
                throw(new TableException("Bad black run-length cast in " +
                    "GroupIVTile.trl_Expand()"));
            }
            else if(status == this.ERR_LINE)
            {
                throw(new TableException("Bad line in " +
                    "GroupIVTile.trl_Expand()"));
            }
            else if(status == this.RESULT_EOF)
            {
                // getRaster2 and assembleRaster catch this EOFException to stop decoding without
                // failing.
                throw(new EOFException("Finished expanding."));
            }
            else
            {
                continue;
            }
        }
        while(status != this.RESULT_LINE);
        
        // Reached when decodeCommand returns RESULT_LINE because input ran out; the arrays are not
        // swapped, so windowEnds is returned as filled so far.
        return(state.windowEnds);
    }
    
    /**
     * Decodes every tile band one source line at a time, one line from each tile, and joins the
     * lines into one TransitionTable spanning rowWidth. Lines before view.y are decoded but not
     * drawn, consecutive lines are merged so that view.height source rows shrink to size.height
     * output rows, and each kept line is scaled by xZoom and written into one byte-per-pixel
     * buffer.
     */
    public static Raster assembleRaster(Group4Tile [][] tiles, Rectangle view,
        Dimension size, int mode) throws TableException
    {
        System.gc();
        
        // Only reducing the image is possible
        
        if(size.width > view.width || size.height > view.height)
        {
            // Only shrinking is supported: the target size may not exceed the view in either
            // direction.
            throw(new TableException("The scale must not exceed 1."));
        }
        
        // Rejects an empty view before view.width and view.height are used as divisors.
        if(view.width == 0 || view.height == 0)
        {
            throw(new TableException("View area must be greater than 0."));
        }
        
        // Make sure nothing made of 0s gets accidently rasterized.
        
        if(size.width == 0 || size.height == 0)
        {
            // An empty target returns null instead of a zero-sized Raster.
            return(null);
        }
        
        // Every band is read with the same number of tile columns as the first band.
        int tileCols = tiles[0].length;
        TransitionTable t = null;
        
        int tileRow = 0, row = 0, workingRow = 0, p = 0;
        
        // Calculates how much to increase the image offset with each pass
        
        double xZoom = (double)size.width / (double)view.width;
        double diff = 1;
        double offset = 0;
        int currentBlock = 0;
        int limit = view.y + view.height;
        int rowWidth = 0;
        CodecState [] states = new CodecState[tileCols];
        // Latest change list per tile column, refilled by decodeLine on every source line.
        int [][] transitions = new int[tileCols][1];
        // Starts all zeros, which 1D rasterizing relies on: black runs are skipped and only the
        // other runs are written.
        byte [] pixels = new byte[size.width * size.height];
        
        // Extra source rows per output row: view.height 1000 and size.height 400 give 2.5 - 1 =
        // 1.5.
        double yZoom = 1 / ((double)size.height / (double)view.height)
            - diff;
        
        // offset counts source rows still to fold into the current output row. With yZoom 1.5: row
        // 0 has 1.5, so it merges (0.5); row 1 is emitted (2.0); rows 2 and 3 merge (1.0, 0.0);
        // row 4 is emitted (1.5). Five source rows give two output rows.
        offset = yZoom;
        
        // Each band is a row of tiles decoded side by side, line by line.
        for(tileRow = 0; tileRow < tiles.length; tileRow++)
        {
            rowWidth = 0;

            for(int i = 0; i < tileCols; i++)
            {
                // Clears per-tile decoder state left by earlier decodes and gives each tile a
                // fresh CodecState, so all tiles of the band start at their first line.
                tiles[tileRow][i].runsLeft = 0;
                tiles[tileRow][i].pixelPos = 0;
                rowWidth += tiles[tileRow][i].width;
                states[i] = new CodecState(tiles[tileRow][i].width,
                    tiles[tileRow][i].data);
            }

            new TransitionTable(rowWidth).fillEndMarkers(0);
            
            row = 0;
            boolean merge = false;
            TransitionTable t2 = null;
            int outputRow = 0;
            // The band's line count comes from its first tile; every tile of the band is asked for
            // that many lines.
            int rows = tiles[tileRow][0].height;

            while(row < rows)
            {
                for(int i = 0; i < states.length; i++)
                {
                    try
                    {
                        // Input running out in any tile ends the band once this pass finishes,
                        // because row is set to rows.
                        transitions[i] = tiles[tileRow][i].decodeLine(states[i]);
                    }
                    catch(EOFException e)
                    {
                        row = rows;
                    }
                    catch(Exception e)
                    {
                        throw(new TableException("Cannot decompress data: " +
                            e.toString()));
                    }
                }

                // workingRow counts source rows across all bands; rows above view.y are still
                // decoded because each line is decoded against the line before it, but they are
                // not drawn.
                if(workingRow >= view.y)
                {
                    // A row past limit ends this band, and later bands stop at their first line
                    // for the same reason.
                    if(workingRow <= limit)
                    {           
                        // Joins the per-tile change lists into one table across the full band
                        // width.
                        t = TransitionTable.fromTransitionLists(transitions,
                            tiles[tileRow], rowWidth);

                        if(mode == MODE_2D)
                        {
                            // Give the entries alternating values of 0 and -1

                            int c = 0, cc = 0;
                            
                            // Stops at the first entry whose size equals rowWidth + 1, the end
                            // marker, so only real runs receive values.
                            while(c < t.width && t.entries[c].size != rowWidth + 1)
                            {
                                t.entries[c].bitsPerPixel = (byte)cc;
                                c++;
                                // XOR with all ones toggles cc between 0 and -1, giving runs the
                                // values 0, -1, 0, ...
                                cc ^= 0xffffffff;
                            }
                        }

                        // A pending merge folds the rows held in t2 into the current row before it
                        // is emitted or held again.
                        if(merge)
                        {
                            merge = false;

                            if(mode != MODE_2D)
                            {
                                // 1D combines the two tables with mergeVertically; the other
                                // branch uses mergeWeighted and counts the merged rows in
                                // currentBlock.
                                t = TransitionTable.mergeVertically(t, t2);
                            }
                            else
                            {
                                t = TransitionTable.mergeWeighted(t2, t,
                                    currentBlock);
                                
                                currentBlock++;
                            }
                        }

                        // Below 1 the current row completes an output row; otherwise it is held
                        // for merging.
                        if(offset < 1)
                        {
                            currentBlock = 0;
                            
                            if(outputRow == size.height - 1)
                            {
                                tileRow += 0;
                            }
                            
                            // While one output row remains and workingRow is below view.height -
                            // 1, rows are held instead of written, so the remaining source rows
                            // fold into that row.
                            if(outputRow == size.height - 1 && workingRow <
                                view.height - 1)
                            {
                                // Group the rows accumulated thus far into one
                                // transition table and merge it with the next
                                // one
                                
                                merge = true;
                                
                                // The continue skips the t2 update at the end of the loop, so it
                                // is done here.
                                if(t != null) t2 = t;

                                row++;
                                workingRow++;
                                continue;
                            }
                            else
                            {
                                // Emitting one output row adds the next row's share of source rows
                                // to offset.
                                offset += yZoom;
                                outputRow++;
                                
                                TransitionTable scaled;
                                
                                if(mode == MODE_2D)
                                {
                                    // Horizontal scaling: scaleStrict for 1D, scale for the
                                    // weighted modes.
                                    scaled = t.scale(xZoom);
                                }
                                else
                                {
                                    scaled = t.scaleStrict(xZoom);
                                }

                                // Rasterize

                                p = fillTransitions(pixels, p, scaled,
                                    (int)(view.x * xZoom + 0.1),
                                    (int)((view.x + view.width) * xZoom + 0.1),
                                    (int)(rowWidth * xZoom + 0.1), mode);
                            }
                        }
                        else
                        {
                            // This row is merged into the next one
                            
                            offset -= 1;
                            merge = true;
                        }
                    }
                    else
                    {
                        // Setting row to rows is redundant with the break, which leaves the band's
                        // line loop.
                        row = rows;
                        break;
                    }
                }

                // t2 keeps the latest table as the partner for the next merge.
                if(t != null) t2 = t;
                row++;
                workingRow++;
            }
        }
        
        // The buffer wraps the output array; interleaved layout with stride size.width places
        // output row r at r * size.width.
        DataBufferByte buffer = new DataBufferByte(pixels, pixels.length);
        
        int [] bandOffset = {0};
        Raster raster;
        
        try
        {
            raster = Raster.createInterleavedRaster(buffer, size.width,
                size.height, size.width, 1, bandOffset, null);
        }
        catch(Exception e)
        {
            throw(new TableException("Could not create interleaved raster: " +
                e.toString()));
        }
        
        bandOffset = null;
        pixels = null;
        
        return(raster);
    }
    
    /**
     * Writes one decoded line into pixels at pixelPos, starting with a run of 0s and alternating
     * with runs of 1s. Change positions are 1-based (last starts at 1), so each run is the change
     * minus the previous change. Example with width 10 (limit 11) and changes [4, 7, 11, 11]: 3
     * zeros, 3 ones, 4 zeros, then the second end marker stops the line after 10 pixels.
     */
    void rasterizeTransitions(int [] transitions) throws TableException
    {
        boolean black = true;
        int t = 0, tt = 0, rr = 0, last = 1, len = 0;
        // Values at or above width + 1 are end markers; the second one seen ends the line.
        int limit = this.width + 1;
        int endMarkers = 0;

        try
        {
            while(true)
            {
                // The first end marker still closes the final run before the count check stops at
                // the second.
                tt = transitions[t];
                
                if(tt >= limit)
                {
                    if(++endMarkers >= 2)
                    {
                        break;
                    }
                }

                // Distance from the previous change is the run length; a change at or before the
                // previous one writes nothing.
                rr = tt - last;

                while(rr > 0)
                {
                    // Runs longer than a source block are copied in block-sized pieces.
                    len = rr < ZERO_BLOCK.length ? rr :
                        ZERO_BLOCK.length;

                    if(black)
                    {
                        System.arraycopy(this.ZERO_BLOCK, 0, this.pixels,
                            this.pixelPos, len);
                    }
                    else
                    {
                        System.arraycopy(this.ONE_BLOCK, 0, this.pixels,
                            this.pixelPos, len);
                    }

                    rr -= len;
                    this.pixelPos += len;
                }

                // Reaching the end of the list also ends the line, even without two end markers.
                t++;

                // If at the end of the list, stop

                if(t >= transitions.length) break;

                // This is a response to receiving a transition list with more
                // than one end marker
                while(transitions[t] > limit) t++;

                // Each change flips the run value between 0 and 1.
                black = !black;
                last = tt;
            }
        }
        catch(Exception e)
        {
            // The stack trace goes to standard error before the failure is rethrown as a
            // TableException.
            e.printStackTrace();
            throw(new TableException("Could not rasterize transition table: " +
                e.toString()));
        }
    }
    
    /**
     * Writes the part of one scaled line between from and to into bytes at pos and returns the new
     * position. In 1D mode runs alternate between skipped (left 0) and copied 1s; otherwise each
     * run is filled with a byte value carried in the table entries. Example in 1D with t.width 5
     * and sizes [3, 6, 6]: 2 pixels skipped, 3 ones written, and the second end marker returns pos
     * + 5.
     */
    static int fillTransitions(byte [] bytes, int pos, TransitionTable table,
        int from, int to, int lineWidth, int mode) throws TableException
    {
        int tNext = 1, rrr = 0, r = 0, p = pos;
        boolean black = true;
        // The first run in the weighted path is written as -1; later runs take their value from
        // the entries.
        byte value = (byte)0xFF;
        TransitionTable t;
        int width = 0;
        
        // Cuts the table down to the visible columns; the weighted path uses the variant whose
        // name says it keeps the per-entry values.
        if(mode == MODE_1D)
        {
            t = table.extractRange(from, to);
        }
        else
        {
            t = table.extractRangeWithValues(from, to);
        }
        
        // Entries whose size equals the extracted width + 1 are end markers.
        width = t.width + 1;
        
        int l = 0;

        try
        {
            // The loop also covers the extra slots after width, where end markers are held.
            for(int i = 0; i < t.width + TransitionTable.extraSlots; i++)
            {
                // The first end marker is processed as a normal change, closing the last run; the
                // second one returns.
                if(t.entries[i].size == width)
                {
                    if(++l >= 2)
                    {
                        if(p % (to - from) != 0)
                        {
                            to += 0;
                        }
                        
                        return(p);
                    }
                    else if(l != 1) continue;
                }

                // Positions are 1-based: tNext starts at 1, so a first change at 4 yields a run of
                // 3.
                r = t.entries[i].size - tNext;

                while(r > 0)
                {
                    rrr = r < ONE_BLOCK.length ? r : ONE_BLOCK.length;

                    if(mode == MODE_1D)
                    {
                        if(black)
                        {
                            // The output bytes are already 0s, so nothing is
                            // written for this run
                            
                            if(p == bytes.length) return(p);
                        }
                        else
                        {
                            System.arraycopy(ONE_BLOCK, 0, bytes, p, rrr);
                        }
                    }
                    else
                    {
                        // Weighted runs are filled with value even when it is 0, so nothing rests
                        // on the buffer's initial contents.
                        Arrays.fill(bytes, p, p + rrr, value);
                    }
                    
                    r -= rrr;
                    p += rrr;
                }

                if(mode == MODE_1D)
                    black = !black;
                else
                {
                    // The run after this change takes the byte stored on this entry, e.g. the
                    // alternating 0 and -1 set in assembleRaster.
                    value = t.entries[i].bitsPerPixel;
                }
                
                tNext = t.entries[i].size;
            }
            
        }
        catch(Exception e) {
            
            // An out-of-range write on the last row of a full buffer returns the position instead
            // of failing.
            if(p == bytes.length) return(p);
            
            throw(new TableException(
                "Cannot rasterize transition table: " + e.toString()));
        }
        
        return(p);
    }
    
    /**
     * Bit-packed variant of the 1D fill: pos counts bits, the byte index is pos >> 3, black runs
     * only advance pos, and other runs write into the covered bytes.
     */
    static int fillBitTransitions(byte [] bytes, int pos, TransitionTable table,
        int from, int to, int lineWidth) throws TableException
    {
        byte [] left = {
            (byte)0x7F,
            (byte)0x3F,
            (byte)0x1F,
            (byte)0x0F,
            (byte)0x07,
            (byte)0x03,
            (byte)0x01,
        };
        
        byte [] right = {
            (byte)0xFE,
            (byte)0xFC,
            (byte)0xF8,
            (byte)0xF0,
            (byte)0xE0,
            (byte)0xC0,
            (byte)0x80,
        };
        
        // tNext stays at its first value in this method, so every run here is measured from
        // position 1.
        int tNext = 1, rrr = 0, r = 0;
        boolean black = true;
        TransitionTable t;
        int width = 0;
        
        // Only the plain extraction is used; run values are not read here.
        t = table.extractRange(from, to);
        
        width = t.width + 1;
        
        int l = 0;

        try
        {
            for(int i = 0; i < t.width + TransitionTable.extraSlots; i++)
            {
                if(t.entries[i].size == width)
                {
                    if(++l >= 2)
                    {
                        if(pos % (to - from) != 0)
                        {
                            to += 0;
                        }
                        
                        return(pos);
                    }
                    else if(l != 1) continue;
                }

                r = t.entries[i].size - tNext;

                while(r > 0)
                {
                    rrr = r < ONE_BLOCK.length ? r : ONE_BLOCK.length;

                    if(!black)
                    {
                        // The first step of this will make the value end on a
                        // byte boundary.
                        
                        int bb = pos >> 3;
                        // Bit offset of the run start inside its byte, from a 1-based position:
                        // tNext 11 gives (11 - 1) % 8 = 2.
                        int bor = (tNext - 1) % 8;
                        
                        if(r < bor)
                        {
                            for(int mk = 0; mk < r; mk++)
                            {
                                bytes[bb] &= mk + bor;
                            }
                            
                            r = 0;
                        }
                        else
                        {
                            // A partial first byte is masked on its own before whole bytes are
                            // written.
                            if(bor != 0)
                            {
                                bytes[bb] &= right[bor - 1];
                            }
                            
                            r -= bor;
                            bb++;
                            
                            // Add a "1" value to each mod 8 byte
                            
                            while(r / 8 > 0)
                            {
                                pos += 8;
                                r -= 8;
                                bytes[bb++] = (byte)0xFF;
                            }
                            
                            // Number of bits of the run's last, partial byte, taken from the
                            // 1-based end position of this entry.
                            int rem = (t.entries[i].size - 2) % 8;

                            if(rem != 0)
                            {
                                bytes[bb] &= left[rem - 1];
                            }
                        }
                    }
                    else if(pos == bytes.length)
                    {
                        return(pos);
                    }
                    
                    // pos advances by the run length once per pass, on top of any whole-byte steps
                    // above.
                    pos += rrr;
                }

                black = !black;
            }
            
        }
        catch(Exception e) {
            
            if(pos == bytes.length) return(pos);
            
            throw(new TableException(
                "Cannot rasterize transition table: " + e.toString()));
        }
        
        return(pos);
    }
    
    /**
     * Closes the current line: overwrites the last recorded change with columns and appends three
     * more copies, so readers of the list find several end markers. Example: windowCount 5
     * overwrites index 4, writes indices 5 to 7 and leaves windowCount at 8. Status RESULT_BLOCK
     * tells decodeLine to swap the buffers.
     */
    void finishRow(CodecState state)
    {
        // Requires windowCount of at least 1; with 0 this indexes -1 and throws.
        state.windowEnds[state.windowCount - 1] = columns;
        state.windowEnds[state.windowCount++] = columns;
        state.windowEnds[state.windowCount++] = columns;
        state.windowEnds[state.windowCount++] = columns;
        
        this.curPos = 0;
        state.rowIndex = STATE_ROW_START;
        // Also restarts curPos and rowIndex so the next line begins at its first column with no
        // pending run.
        status = RESULT_BLOCK;
    }
    
    /**
     * Called after a pair of runs: reports RESULT_LINE once the position reaches columns,
     * otherwise moves the reference index past changes at or before the new position and lets the
     * mode loop continue.
     */
    int atRowEnd(CodecState state)
    {
        // weight is the current column of the line being decoded.
        if(state.weight >= columns)
        {
            state.rowIndex = STATE_ROW_START;
            return(RESULT_LINE);
        }
        else
        {
            // Steps of two keep bitBuffer on reference changes of the same parity, i.e. the same
            // run colour.
            while(state.blockEnds[state.bitBuffer] <= state.weight)
            state.bitBuffer += 2;

            return(RESULT_OK);
        }
    }
    
    /**
     * Decodes one black run-length code at the current bit position and adds its change to
     * windowEnds, then chains to decodeWhiteRun or atRowEnd depending on runsLeft. Partial long
     * runs accumulate in state.lastValue until a terminating code adds them to state.weight.
     */
    int decodeBlackRun(CodecState state)
    {
        // Moves whole bytes from the bit offset into the byte index, e.g. outPos 13 advances
        // inputPos by 1 and leaves outPos 5.
        state.inputPos += state.outPos >> 3;
        state.outPos &= 7;
        
        // With byteLimit at inputLength - 2, reading up to inputPos + 2 below stays inside the
        // array; at the limit the colour (rowIndex 1) and runsLeft (colIndex) are saved in the
        // state and the line stops.
        if(state.inputPos >= byteLimit)
        {
            state.rowIndex = 1;
            state.colIndex = runsLeft;
            status = RESULT_LINE;
            return(RESULT_EOF);
        }
        
        // Loads 16 bits and aligns them so the low 13 bits start at bit offset outPos. Example:
        // outPos 0 shifts right by 3; outPos 5 shifts left by 2 and adds the top 2 bits of the
        // third byte (>> 6).
        peekBits = (((state.input[state.inputPos] << 8) & 0xFF00)
            | (state.input[state.inputPos + 1] & 0x00FF));
        
        if(state.outPos > 3)
        peekBits =
            (peekBits << (state.outPos - 3)) + ((state.input[state.inputPos + 2] & 0xFF) >> (11 - state.outPos));
        else if(state.outPos < 3) peekBits >>= (3 - state.outPos);
        
        // The 13-bit window indexes a table of packed code words whose fields are read with the
        // masks above.
        codeWord = RasterCodeTable.values[peekBits & 0x1FFF];
        
        // Short code: its bit length w is consumed and its run, plus any run pending in lastValue,
        // advances weight to the next change.
        if((codeWord & FLAG_TERMINAL) == 0)
        {
            // A zero length means the bits match no black code, reported as ERR_LINE.
            int w = (codeWord & MASK_RUN_SHORT) >> RUN_BITS_SHORT;

            if(w == 0)
            {
                status = ERR_LINE;
                return(RESULT_EOF);
            }

            state.outPos += w;
            state.weight = state.weight + state.lastValue + (codeWord & MASK_RUN_11);
            state.lastValue = 0;
            state.windowEnds[state.windowCount++] = state.weight;
            // Post-decrement: after case 9 sets runsLeft to 1, the first run sees 1 and chains to
            // the other colour, the second sees 0 and goes to atRowEnd, so two runs are decoded.
            if(runsLeft-- < 1) return(atRowEnd(state));
            return(decodeWhiteRun(state));
        }
        
        // Partial code: adds bits 6 to 13 to the pending run, consumes the low nibble as bit
        // length and reads another black code.
        if((codeWord & FLAG_EXTENDED) == 0)
        {
            state.lastValue += (codeWord & MASK_EXT_DELTA);
            state.outPos += (codeWord & MASK_NIBBLE_LOW);
            return(decodeBlackRun(state));
        }
        
        // Combined code: bits 8 to 13 are the run added now, bits 4 to 7 the bit length, and the
        // low nibble becomes lastValue for a following change.
        state.weight =
            state.weight + state.lastValue + ((codeWord & MASK_EXT_RUN) >> BYTE_BITS);

        state.lastValue = (codeWord & MASK_NIBBLE_LOW);
        state.outPos += ((codeWord & MASK_NIBBLE_HIGH) >> SHIFT_NIBBLE);
        state.windowEnds[state.windowCount++] = state.weight;
        
        if(runsLeft-- < 1)
        {
            // When no more runs are due, the bits of the second code are given back, using its
            // length from blackCodeLengths, so they are read again later.
            state.outPos -= ModeCodeTable.blackCodeLengths[state.lastValue];
            return(atRowEnd(state));
        }
        
        // Otherwise the second value is recorded as a further change on the same line.
        state.weight += state.lastValue;
        state.windowEnds[state.windowCount++] = state.weight;
        
        return(atRowEnd(state));
    }
    
    /**
     * Mirror of decodeBlackRun for white codes, using ShortLookupTable and whiteCodeLengths, and
     * chaining to decodeBlackRun.
     */
    int decodeWhiteRun(CodecState state)
    {
        state.inputPos += state.outPos >> 3;
        state.outPos &= 7;

        if(state.inputPos >= byteLimit)
        {
            state.rowIndex = 2;
            state.colIndex = runsLeft;
            status = RESULT_LINE;
            return(RESULT_EOF);
        }

        peekBits = (((state.input[state.inputPos] << 8) & 0xFF00)
            | (state.input[state.inputPos + 1] & 0x00FF));

        if(state.outPos > 3)
        peekBits =
            (peekBits << (state.outPos - 3)) + ((state.input[state.inputPos + 2] & 0xFF) >> (11 - state.outPos));
        else if(state.outPos < 3) peekBits >>= (3 - state.outPos);

        codeWord = ShortLookupTable.TABLE[peekBits & 0x1FFF];

        if((codeWord & FLAG_TERMINAL) == 0)
        {
            int w = (codeWord & MASK_RUN_SHORT) >> RUN_BITS_SHORT;

            if(w == 0)
            {
                status = ERR_LINE;
                return(RESULT_EOF);
            }

            state.outPos += w;
            state.weight = state.weight + state.lastValue + (codeWord & MASK_RUN_11);
            state.lastValue = 0;
            state.windowEnds[state.windowCount++] = state.weight;
            if(runsLeft-- < 1) return(atRowEnd(state));
            return(decodeBlackRun(state));
        }

        if((codeWord & FLAG_EXTENDED) == 0)
        {
            state.lastValue += (codeWord & MASK_EXT_DELTA);
            state.outPos += (codeWord & MASK_NIBBLE_LOW);
            return(decodeWhiteRun(state));
        }

        // In the combined white code the low nibble is the run added now and bits 8 to 13 become
        // lastValue, the reverse of the black case.
        state.weight =
            state.weight + state.lastValue + (codeWord & MASK_NIBBLE_LOW);

        state.lastValue = ((codeWord & MASK_EXT_RUN) >> BYTE_BITS);
        state.outPos += ((codeWord & MASK_NIBBLE_HIGH) >> SHIFT_NIBBLE);
        state.windowEnds[state.windowCount++] = state.weight;

        // Same post-decrement test as in decodeBlackRun: a zero count goes to atRowEnd.
        if(runsLeft-- < 1) 
        {
            state.outPos -= ModeCodeTable.whiteCodeLengths[state.lastValue];
            return(atRowEnd(state));
        }

        state.weight += state.lastValue;
        state.windowEnds[state.windowCount++] = state.weight;

        return(atRowEnd(state));
    }
    
    /**
     * Reads mode codes for one line, starting from the bit position in state, until the line ends,
     * the input ends or an end-of-line code is met, writing new changes into windowEnds relative
     * to the reference changes in blockEnds. Returns the status field, not the loop's internal
     * value.
     */
    int decodeCommand(CodecState state)
    {
        int oldWindowCount;
        
        // Base for the colour parity in case 9: (windowCount - oldWindowCount) & 1 selects a white
        // run first when odd, e.g. windowPos 0 and windowCount 3.
        oldWindowCount = -state.windowPos;
        // columns and curPos are copied into instance fields here and curPos is written back at
        // the end, so only the state carries them between calls.
        columns = state.limit;
        curPos = state.runLength;
        
        int [] windowEnds = state.windowEnds;
        int [] codingEnds = state.blockEnds;
        byte [] inputRows = state.input;
        
        int mModeCodeByte;
        
        int value;
        
        state.input = inputRows;
        // Keeps two bytes of margin so reads at inputPos + 1 stay in range.
        byteLimit = state.inputLength - 2;
        status = 0;
        state.rowIndex = 0;
        
        // stepSize 1 and 3 set rowIndex to STATE_ROW_START, stepSize 4 widens byteLimit by two
        // bytes and then runs the stepSize 2 code, and the 5 that decodeLine sets after each row
        // matches no case.
        switch(state.stepSize)
        {
            case 3:{
                state.rowIndex = STATE_ROW_START;
            } break;
            case 4: byteLimit += 2;
            case 2: {
                if(state.rowIndex == 2 || state.rowIndex == 1)
                {
                    runsLeft = state.colIndex;
                }
            } break;
            case 1: {
                state.rowIndex = STATE_ROW_START;
            } break;
        }
        
        value = 0;
        
        switch(state.rowIndex)
        {
            case 1: value = decodeBlackRun(state); break;
            case 2: value = decodeWhiteRun(state); break;
        }
        
        while(value == RESULT_OK)
        {
            state.inputPos += state.outPos >> 3;
            state.outPos &= 7;
            
            if(state.inputPos >= byteLimit)
            {
                state.rowIndex = STATE_ROW_START;
                status = RESULT_LINE;
                value = RESULT_EOF;
                break;
            }
            
            // With a non-zero bit offset the code spans two bytes; shifting the 16 bits right by 8
            // - outPos puts bits outPos to outPos + 7 in the low byte, e.g. outPos 3 shifts by 5.
            if(state.outPos != 0)
            {
                peekBits = (((inputRows[state.inputPos] << 8) & 0xff00)
                    | (inputRows[state.inputPos + 1] & 0xff));

                peekBits >>= 8 - state.outPos;
            }
            else
            {
                peekBits = (inputRows[state.inputPos] & 0xff);
            }
            
            // If bitBuffer points at an end marker, it moves back to the first of the trailing
            // values that are at or past columns. Example: codingEnds [40, 100, 100, 100], columns
            // 100, bitBuffer 3 ends at 1.
            if(codingEnds[state.bitBuffer] >= columns)
            {
                while(state.bitBuffer > 0)
                {
                    if(codingEnds[state.bitBuffer - 1] < columns)
                    {
                        break;
                    }
                    else state.bitBuffer--;
                }
            }
            
            // Dispatch on the mode code found at the current bit position
            
            mModeCodeByte = ModeCodeTable.modeCodes[peekBits & 255];
            
            switch(mModeCodeByte)
            {
                // Cases 1 to 3 place the change 1, 2 or 3 columns right of the reference change,
                // consuming 3, 6 or 7 bits; reaching columns sets value to 1, which equals
                // RESULT_LINE and closes the row.
                case 1: {
                    state.outPos += 3;
                    if((windowEnds[state.windowCount] = codingEnds[state.bitBuffer++] + 1) < columns)
                    {
                        if(codingEnds[state.bitBuffer] <= windowEnds[state.windowCount++])
                        {
                            state.bitBuffer += 2;
                        }
                    }
                    else
                    {
                        state.windowCount++;
                        value = 1;
                    }
                } break;

                case 2: {
                    state.outPos += 6;
                    if((windowEnds[state.windowCount] = codingEnds[state.bitBuffer++] + 2) < columns)
                    {
                        if(codingEnds[state.bitBuffer] <= windowEnds[state.windowCount++])
                        {
                            state.bitBuffer += 2;
                        }
                    }
                    else
                    {
                        state.windowCount++;
                        value = 1;
                    }
                } break;

                // Case 3 also moves weight and skips every reference change up to it, not only one
                // pair.
                case 3: {
                    state.outPos += 7;
                    if((windowEnds[state.windowCount++] = state.weight = codingEnds[state.bitBuffer++] + 3) < columns)
                    {
                        while(codingEnds[state.bitBuffer] <= state.weight)
                        {
                            state.bitBuffer += 2;
                        }
                    }
                    else
                    {
                        value = 1;
                    }
                } break;

                // Cases 4 to 6 place the change 1, 2 or 3 columns left of the reference change,
                // consuming 3, 6 or 7 bits; 5 and 6 step bitBuffer back by two when the earlier
                // reference change lies past the new change, comparing with 1 when there is none.
                case 4: {
                    state.outPos += 3;
                    windowEnds[state.windowCount++] = codingEnds[state.bitBuffer++] -1;
                } break;

                case 5: {
                    state.outPos += 6;
                    windowEnds[state.windowCount] = codingEnds[state.bitBuffer++] - 2;
                    if(state.bitBuffer > 1)
                    {
                        if(codingEnds[state.bitBuffer - 2] > windowEnds[state.windowCount++])
                        {
                            state.bitBuffer -= 2;
                        }
                    }
                    else
                    {
                        if(1 > windowEnds[state.windowCount++])
                        {
                            state.bitBuffer -= 2;
                        }
                    }
                } break;

                case 6: {
                    state.outPos += 7;
                    windowEnds[state.windowCount] = codingEnds[state.bitBuffer++] - 3;
                    if(state.bitBuffer > 1)
                    {
                        if(codingEnds[state.bitBuffer - 2] > windowEnds[state.windowCount++])
                        {
                            state.bitBuffer -= 2;
                        }
                    }
                    else
                    {
                        if(1 > windowEnds[state.windowCount++])
                        {
                            state.bitBuffer -= 2;
                        }
                    }
                } break;

                // Records no change: skips two reference changes and remembers in curPos the last
                // change written, or 1 on an empty line.
                case 8: {
                    state.outPos += 4;
                    state.bitBuffer += 2;
                    if(state.windowCount > 0)
                    {
                        curPos = windowEnds[state.windowCount - 1];
                    }
                    else
                    {
                        curPos = 1;
                    }
                } break;

                // Copies the reference change unchanged, one bit each; case 12 does it twice by
                // falling into case 10 unless the first copy already reached columns.
                case 12: {
                    state.outPos++;
                    if((windowEnds[state.windowCount++] = codingEnds[state.bitBuffer++]) >= columns)
                    {
                        value = RESULT_LINE;
                        break;
                    }
                } //fall

                case 10: {
                    state.outPos++;
                    if((windowEnds[state.windowCount++] = codingEnds[state.bitBuffer++]) >= columns)
                    {
                        value = RESULT_LINE;
                    }
                } break;

                // Case 11 falls through into case 7, where status is replaced by the result of
                // findEOL.
                case 11: {
                    status = ERR_LINE;
                    value = RESULT_EOF;
                } //fall

                // Hands the bit position to findEOL; value RESULT_EOF ends the mode loop, and done
                // is set when findEOL reports RESULT_EOF.
                case 7: {
                    status = findEOL(state);
                    
                    if(status == RESULT_EOF)
                    state.done = true;
                    
                    value = RESULT_EOF;
                } break;

                // Consumes 3 bits and starts decoding two run lengths from the last recorded
                // change, or from column 1 on an empty line.
                case 9: {
                    state.outPos += 3;
                    if(state.windowCount > 0)
                    {
                        state.weight = windowEnds[state.windowCount - 1];
                    }
                    else
                    {
                        state.weight = 1;
                    }
                    // Clears any pending partial run so the first run starts exactly at weight.
                    state.lastValue = 0;
                    // If that position equals curPos, the start is taken from the reference change
                    // before bitBuffer, or 1 when there is none.
                    if(curPos == state.weight)
                    {
                        if(state.bitBuffer > 0)
                        {
                            state.weight = codingEnds[state.bitBuffer - 1];
                        }
                        else
                        {
                            state.weight = 1;
                        }
                    }
                    // With runsLeft 1 the run decoders decode exactly two runs, one of each
                    // colour.
                    runsLeft = 1;
                    if((state.windowCount - oldWindowCount & 1) != 0)
                    {
                        value = decodeWhiteRun(state);
                    }
                    else
                    {
                        value = decodeBlackRun(state);
                    }
                } break;
            }
        }
        
        // Both RESULT_LINE and the value 1 from cases 1 to 3 close the row through finishRow.
        if(value == RESULT_LINE)
        {
            finishRow(state);
        }
        
        // Saves curPos so the next call on this state continues from it.
        state.runLength = this.curPos;
        return(status);
    }
    
    /**
     * Looks for an end-of-line marker: with rowIndex 3 it tests 11-bit windows for all zeros, then
     * moves to the next zero byte and sets the bit position from firstBitOffsets. Returns
     * RESULT_LINE when it reaches the byte limit, ERR_EOL on a non-zero window when flushed is
     * false, and RESULT_EOF otherwise.
     */
    int findEOL(CodecState state)
    {
        // Limit is inputLength - 3 because windows read up to pInc + 2.
        int bitPos = state.outPos,
            pInc = 0,
            byteLimit = state.inputLength - 3,
            nc;
        
        boolean EOLflag = true;
        
        byte [] inputRow = state.input;
        
        // rowIndex 3 is also what this method stores when it stops at the byte limit.
        if(state.rowIndex == 3)
        {
            while(EOLflag)
            {
                EOLflag = false;
                // Turns the bit offset's whole bytes into byte steps, as in the run decoders.
                pInc += (bitPos >> 3);
                bitPos &= 7;
                
                if(pInc >= byteLimit)
                {
                    state.rowIndex = 24;
                    state.outPos = bitPos;
                    state.inputPos = pInc;
                    return(RESULT_LINE);
                }
                
                // Builds 16 bits and aligns them so the low 11 bits start at bitPos, the same
                // shifting scheme as the 13-bit peeks but around offset 5.
                nc = inputRow[pInc] << 8;
                nc = nc + inputRow[pInc + 1];
                
                if(bitPos > 5)
                {
                    nc = (nc << bitPos - 5) + (inputRow[pInc + 2] >> 13 - bitPos);
                }
                else if(bitPos < 5)
                {
                    nc >>= (5 - bitPos);
                }
                
                // A non-zero window is not a marker; if flushed is set the search moves on one bit
                // at a time, otherwise it stops with ERR_EOL.
                if((nc & 2047) != 0)
                {
                    if(state.flushed)
                    {
                        bitPos++;
                        EOLflag = true;
                    }
                    else
                    {
                        state.outPos = bitPos;
                        state.inputPos = pInc;
                        return(ERR_EOL);
                    }
                }
                else
                {
                    // An all-zero window is skipped by 11 bits and done is set; the loop ends
                    // unless a further non-zero window moves on by one bit.
                    state.done = true;
                    bitPos += 11;
                    pInc += bitPos >> 3;
                    bitPos &= 7;
                    
                    if(pInc >= byteLimit)
                    {
                        state.rowIndex = 3;
                        state.outPos = bitPos;
                        state.inputPos = pInc;
                        return(RESULT_LINE);
                    }
                }
            }
        }
        
        // Skips non-zero bytes; reaching the limit first saves the position and returns
        // RESULT_LINE with rowIndex 3.
        while(inputRow[pInc] != 0)
        {
            if(pInc >= byteLimit)
            {
                state.rowIndex = 3;
                state.outPos = bitPos;
                state.inputPos = pInc;
                return(RESULT_LINE);
            }
            
            pInc++;
        }
        
        // The bit offset within the zero byte comes from the firstBitOffsets table.
        state.outPos = ModeCodeTable.firstBitOffsets[(char)inputRow[pInc]];
        
        // An offset of 8 lies past this byte, so it becomes offset 0 of the next byte.
        if(state.outPos == 8)
        {
            state.outPos = 0;
            pInc++;
        }
        
        state.inputPos = pInc;
        return(RESULT_EOF);
    }
}
