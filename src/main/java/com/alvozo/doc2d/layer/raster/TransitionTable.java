/*
 * Holds one raster line as an ordered list of transition positions in RasterSpec entries, ended by
 * four copies of the marker width+1, and provides operations that combine, resample, crop and
 * assemble such lines. In binary tables, run starts sit at even indices and run ends at odd ones.
 * Valued tables give each position a one-byte level that is read back as 0 to 255. Each merge,
 * scale and extract operation walks its inputs in position order until it reaches the marker, then
 * builds a new table that ends with markers computed from its own width. fromTransitionLists
 * builds a table from the lists of several tiles side by side, and clone copies one.
 */
package com.alvozo.doc2d.layer.raster;

/**
*A TransitionTable is an internal class designed to abstract the details
*of using an array of RasterSpec objects, by providing efficient functions
*for manipulating the array at the TransitionTable level.
*
*<p>For its internals, see RasterSpec. For a description of how it fits into
*the fax image format, see Group4Tile.
*/
class TransitionTable{
        
        /**
         * Positions in ascending order; the first entry whose size is width+1 ends the line, and
         * readers look ahead past it, so four copies of it are written.
         */
        RasterSpec[] entries;
        /**
         * Line length in pixels; width+1 is the end-marker position that every loop below stops
         * on.
         */
        int width;
        /**
         * Shared by all tables and used both to size arrays and to bound the extract loops; it
         * leaves room beyond width entries for the end markers.
         */
        static int extraSlots = 10;
        
        /**
        *Generates an empty table of appropriate width */
        public TransitionTable(int width){
                // Slots past width hold the four end markers that the walking loops rely on.
                entries = new RasterSpec[width + extraSlots];
                this.width = width;
        }
        
        /**
        *Given a list of transition positions, an appropriate table is constructed */
        public TransitionTable(int[] transitions, int width){
                entries = new RasterSpec[width + extraSlots];
                // Levels alternate 0 and ~0, so even entries start a run of one level and odd
                // entries start the other.
                byte value = 0;
                
                for(int i = 0; i < transitions.length; i ++){
                        entries[i] = new RasterSpec(transitions[i], value);
                        // ~0 as a byte is -1, which readers that add 256 treat as level 255.
                        value = (byte) (~value);
                }
                
                this.width = width;
                
        }
    
        /**
        *Merges n and n-1 in a TransitionTable vertically -> 1 appears
        *where either line has a 1 */
        static TransitionTable mergeVertically(TransitionTable n, TransitionTable n_1) throws TableException{
                
                if(n.width != n_1.width) throw new TableException(
                           "Transition table widths must match.");
                           
                // Start indices step through even entries and end indices through odd ones; the
                // local width is the end-marker value (n.width+1), not the line length.
                int nStart = 0, nEnd = 1, prevStart = 0, prevEnd = 1,
                addTo = 0, width = n.width+1;
                // next means pick the earlier of the two pending run starts; pendingEnd means the
                // current merged run is open and its end is still being extended across
                // overlapping runs.
                boolean next = true, pendingEnd = false;
                
                TransitionTable result = new TransitionTable(n.width);
                
                try{
                        while(true){
                
                                if(next){
                                        next = false;
                                        // The line whose run starts first opens the merged run;
                                        // ties go to n.
                                        if(n.entries[nStart].size <= n_1.entries[prevStart].size){
                                                result.entries[addTo++] =
                                                              new RasterSpec(n.entries[nStart].size);
                                                // A start at the marker means n has no runs left,
                                                // and because it was not later than n_1's start,
                                                // neither has n_1.
                                                if(n.entries[nStart].size >= width) break;
                                                nStart += 2;
                                                // If n's run ends before n_1's next run starts, the
                                                // merged run is just n's run and can be closed at
                                                // once.
                                                if(n.entries[nEnd].size < n_1.entries[prevStart].size){
                                                        result.entries[addTo++] =
                                                                      new RasterSpec(n.entries[nEnd].size);
                                                        nEnd += 2;
                                                        next = true; }else{
                                                        prevStart += 2;
                                                        pendingEnd = true; }
                                        } else {              
                                                result.entries[addTo++] =
                                                              new RasterSpec(n_1.entries[prevStart].size);
                                                prevStart += 2;
                                                if(n_1.entries[prevEnd].size < n.entries[nStart].size){
                                                        result.entries[addTo++] =
                                                                      new RasterSpec(n_1.entries[prevEnd].size);
                                                        prevEnd += 2;
                                                        next = true; }else{
                                                        nStart += 2;
                                                        pendingEnd = true; }
                                        }
                                }
                        
                                // Resolving an open run: the end that lies further right wins, and
                                // any run of the other line starting at or before that end is
                                // absorbed.
                                if(!pendingEnd){ continue; }         
                                pendingEnd = false;
                
                                // n_1's run ends first, so move on in n_1; if n_1's next run
                                // starts inside n's run, the merged run keeps growing, otherwise
                                // it closes at n's end.
                                if(n.entries[nEnd].size > n_1.entries[prevEnd].size){
                                        prevEnd += 2;
                                        if(n_1.entries[prevStart].size <=
                                           n.entries[nEnd].size){
                                                prevStart += 2;
                                                pendingEnd = true;
                                                continue; }
                                        result.entries[addTo++] =
                                                      new RasterSpec(n.entries[nEnd].size);
                                        nEnd += 2;
                                        next = true;
                                        continue;
                                }
                                // Both open ends have reached the marker, so the last merged run
                                // reaches the end of the line.
                                if(n.entries[nEnd].size >= width) break;
                                nEnd += 2;
                                if(n.entries[nStart].size <=
                                   n_1.entries[prevEnd].size){
                                        nStart += 2;
                                        pendingEnd = true;
                                        continue; }
                                result.entries[addTo++] =
                                              new RasterSpec(n_1.entries[prevEnd].size);
                                prevEnd += 2;
                                next = true;
                
                        }
                
                        // Example with width 10 (marker 11): n = [2,5] and n_1 = [4,8] produce 2,
                        // 8 and then the start 11, which breaks the loop; 11 is not below 11, so
                        // three more markers are added, giving [2,8,11,11,11,11].
                        if(result.entries[addTo-1].size < width)
                                result.entries[addTo++] = new RasterSpec(width);
                        result.entries[addTo++] = new RasterSpec(width);
                        result.entries[addTo++] = new RasterSpec(width);
                        result.entries[addTo++] = new RasterSpec(width);
                
                        return result;
                } catch(Exception e){ throw new TableException("Could not merge vertically: " + e.toString()); }
        }
        
        /**
        *A weighted merge for two transition tables, with merging preferencing
        *the first one */
        static TransitionTable mergeWeighted(TransitionTable firstTable,
                TransitionTable secondTable,
                int weight) throws TableException{
                        
                if(firstTable.width != secondTable.width) throw new TableException("Transition table lengths must match for merging!");
                        
                // Each status is the level currently in force on its line, read as 0 to 255; both
                // lines are taken to be at 255 before their first entry.
                int statusFirst = 255, statusSecond = 255, index =0, firstIndex=0, secondIndex = 0,
                firstWeight = weight+1;
                // The output level is ((weight+1)*first + second)/(weight+2); with weight 1, first
                // 255 and second 0 it is 510/3 = 170, so the first table counts twice as much.
                int sum = weight+2;
                TransitionTable result = new TransitionTable(firstTable.width);
                
                
                while(true){
                
                        // A transition only on the first line changes statusFirst, and the blend
                        // is written at that position using the second line's unchanged level.
                        if(firstTable.entries[firstIndex].size <
                                        secondTable.entries[secondIndex].size){
                                statusFirst = firstTable.entries[firstIndex].bitsPerPixel;
                                // Levels are stored as signed bytes, so values above 127 come back
                                // negative and are lifted into 0 to 255 before blending.
                                if(statusFirst < 0) statusFirst += 256;
                                result.entries[index] = new RasterSpec(firstTable.entries[firstIndex].size,
                                         (byte) ((firstWeight*statusFirst + statusSecond)/sum));
                                ++firstIndex;
                                ++index;
                                continue;
                        }
                
                        if(secondTable.entries[secondIndex].size <
                                        firstTable.entries[firstIndex].size){
                                statusSecond = secondTable.entries[secondIndex].bitsPerPixel;
                                if(statusSecond < 0) statusSecond += 256;
                                result.entries[index] = new RasterSpec(secondTable.entries[secondIndex].size,
                                        (byte) ((firstWeight*statusFirst + statusSecond)/sum));
                                ++secondIndex;
                                ++index;
                                continue;
                        }
                
                        if(firstTable.entries[firstIndex].size == secondTable.entries[secondIndex].size){
                                 // The loop ends only when both tables reach their markers
                                 // together; a table that reaches its marker first just waits
                                 // while the other advances.
                                 if(firstTable.entries[firstIndex].size == firstTable.width+1) break;
                
                                statusFirst = firstTable.entries[firstIndex].bitsPerPixel;
                                if(statusFirst < 0) statusFirst += 256;
                                statusSecond = secondTable.entries[secondIndex].bitsPerPixel;
                                if(statusSecond < 0) statusSecond += 256;
                
                                result.entries[index] =
                                new RasterSpec(secondTable.entries[secondIndex].size,
                                        (byte) ((firstWeight*statusFirst + statusSecond)/sum));
                
                                // The index advances only when the blended level differs from the
                                // previous entry, so a transition that leaves the level unchanged
                                // is overwritten by the next one.
                                if(index > 0 &&
                                        result.entries[index].bitsPerPixel != result.entries[index-1].bitsPerPixel)
                                                ++index;
                                else if(index == 0) ++index;
                
                                ++firstIndex;
                                ++secondIndex;
                        }
                
                }
                
                // Markers use width+1 so that the result can be walked like any other table.
                result.entries[index++] = new RasterSpec(result.width+1);
                result.entries[index++] = new RasterSpec(result.width+1);
                result.entries[index++] = new RasterSpec(result.width+1);
                result.entries[index++] = new RasterSpec(result.width+1);
                
                return result;
                
        }
        
        
        /**
        *Scales the TransitionTable to match the specified aspect ratio
        *Assumes contiguous and monotonic table */
        TransitionTable scale(double aspectRatio){
                
                int transitionIndex=0, originalIndex=0, newIndex = 0;
                double location, difference =0, lastChange =0;
                double clean =0;
                byte bitsPerPixel=0;
                
                // The array gets one extra slot of room; the stored width is the truncated scaled
                // length, which sets the result's marker.
                TransitionTable result = new TransitionTable((int) ((width*aspectRatio) + 1));
                result.width = (int)(width*aspectRatio);
                
                while(entries[originalIndex].size != width+1){
        
                        // Positions are 1-based, so they are scaled from 0 and shifted back. For
                        // example, with ratio 0.5 a transition at 4 maps to 2.5, which is pixel 2
                        // with fraction 0.5.
                        location = aspectRatio*(double)(entries[originalIndex].size-1) + 1;
                        transitionIndex = (int) location;
                        difference = location - Math.floor(location);
        
                        // The output pixel starts with the share of the run before the transition
                        // that lies before the fractional point; with no earlier run, level 255 is
                        // used. For example, 255 * 0.5 gives 127.
                        if(originalIndex > 0)
                                bitsPerPixel = (byte) ((int)((entries[originalIndex-1].bitsPerPixel+256)%256 * difference));
                        else bitsPerPixel = (byte) ((int)(255f * difference));
        
                        lastChange = difference;
                
                        // Later source transitions that land in the same output pixel each add
                        // their run's level weighted by the fraction of the pixel it covers;
                        // compound assignment narrows the sum back to a byte.
                        while(entries[originalIndex].size != width+1){
                
                                ++originalIndex;
                
                                location = aspectRatio*(double)(entries[originalIndex].size-1) + 1;
        
                                // The first transition that leaves the pixel closes it with the
                                // remaining fraction of the last run's level and stays as the next
                                // one to place.
                                if((int) location != transitionIndex){ bitsPerPixel += (1- lastChange)*((entries[originalIndex-1].bitsPerPixel+256)%256); break; }
                
                                clean = location - Math.floor(location);
                
                                bitsPerPixel += (clean - lastChange)*((entries[originalIndex-1].bitsPerPixel+256)%256);
                                lastChange = clean;
                
                        }
        
                        // If the previous pair already wrote an entry at this pixel, it is
                        // replaced so that positions stay unique.
                        if(newIndex > 0 && result.entries[newIndex-1].size == transitionIndex) --newIndex;
                        result.entries[newIndex++] = new RasterSpec(transitionIndex, bitsPerPixel);
                        // The next pixel takes the full level of the last run that started inside
                        // this one.
                        result.entries[newIndex++] = new RasterSpec(transitionIndex+1, entries[originalIndex-1].bitsPerPixel);
        
                }
                
                result.entries[newIndex++] = new RasterSpec(result.width+1);
                result.entries[newIndex++] = new RasterSpec(result.width+1);
                result.entries[newIndex++] = new RasterSpec(result.width+1);
                result.entries[newIndex++] = new RasterSpec(result.width+1);
                
                return result;
        }
        
        /**
        *Returns a TransitionTable containing only entries that fall within range
        *NOTE: assumes monotonicity */
        TransitionTable extractRange(int start, int end){
                
                // Result positions are relative to start, so position start+k becomes k and the
                // result's marker is end-start+1.
                TransitionTable result = new TransitionTable(end-start);
                
                int index = 0, resultIndex = 0;
                // Tracks run parity: true before even (start) entries and false before odd (end)
                // entries.
                boolean currentState = true;
                
                while(index < width+extraSlots){
                        
                        if(entries[index].size > end || entries[index].size == width+1){
                                // The loop stopped inside a run without emitting anything, so that
                                // run covers the whole range and is opened at position 1.
                                if(!currentState && resultIndex == 0) result.entries[resultIndex++] = new RasterSpec(1);
                                break;
                        }
                        
                        if(entries[index].size > start){
                                
                                // A run that began at or before start and ends inside the range is
                                // opened at 1. For example, entries [3,8] with start 5 give [1,3].
                                if(index > 0 && entries[index-1].size <= start && !currentState)
                                                result.entries[resultIndex++] = new RasterSpec(1);
                                
                                // Shifts the source position into the range's coordinates.
                                result.entries[resultIndex++] = new RasterSpec((entries[index].size)-start);
                        }
                        
                        currentState = (currentState == false) ? true : false;
                        ++index;
                }
                
                // Runs left open at end are closed by this marker.
                int marker = end-start+1;
                result.entries[resultIndex++] = new RasterSpec(marker);
                result.entries[resultIndex++] = new RasterSpec(marker);
                result.entries[resultIndex++] = new RasterSpec(marker);
                result.entries[resultIndex++] = new RasterSpec(marker);
                
                return result;
                
        }
        
        /**
        *Returns a TransitionTable containing only entries that fall within range,
        *with values included
        *NOTE: assumes monotonicity */
        TransitionTable extractRangeWithValues(int start, int end){
                
                TransitionTable result = new TransitionTable(end-start);
                
                int index = 0, resultIndex = 0;
                // Holds the level of the last entry passed, which is the level in force where the
                // range begins.
                byte currentState = -1;
                
                while(index < width+extraSlots){
                        
                        if(entries[index].size > end || entries[index].size == width+1){
                                // If nothing was emitted, the level in force covers the whole
                                // range and is written at position 1.
                                if(currentState != 255 && resultIndex == 0){
                                        result.entries[resultIndex] = new RasterSpec(1,currentState);
                                        ++resultIndex;
                                }
                                break;
                        }
                        
                        if(entries[index].size > start){
                                
                                // The level in force at start becomes an entry at position 1, so
                                // the range begins with the correct value.
                                if(index > 0 && entries[index-1].size <= start && currentState != 255){
                                        result.entries[resultIndex] = new RasterSpec(1,currentState);
                                        ++resultIndex;
                                }
                                
                                result.entries[resultIndex] = new RasterSpec(
                                (entries[index].size)-start,
                                entries[index].bitsPerPixel);
                                ++resultIndex;
                        }
                        
                        // Values are carried rather than toggled, because valued tables do not
                        // alternate between two levels.
                        currentState = entries[index].bitsPerPixel;
                        ++index;
                }
                
                int marker = end-start+1;
                result.entries[resultIndex++] = new RasterSpec(marker);
                result.entries[resultIndex++] = new RasterSpec(marker);
                result.entries[resultIndex++] = new RasterSpec(marker);
                result.entries[resultIndex++] = new RasterSpec(marker);
                
                return result;
                
        }

        /**
        *Scales the transition positions by d; a run that collapses onto the
        *previous position is dropped, and a run end is pushed past its start */
        TransitionTable scaleStrict(double d) throws TableException{
                
                // True when the current source entry is a run start, false when it is a run end.
                boolean pcl = true;
                int holder;
                // index follows rti one for one but can be moved back two to drop a run; count
                // tracks how many markers have been written.
                int corner = width + 1, count = 0, index = -1;
                // The scaled marker; adding 1.1 rather than 1 lets a product just under a whole
                // number truncate to that number, matching the width set on the next line.
                int last = (int)(d*width+1.1);
                
                TransitionTable result = new TransitionTable((int)(d*width+.1));
                
                try{
                        for(int rti=0; rti<(width+extraSlots); rti++){
                
                                ++index;
                
                                // Each source marker becomes the scaled marker, and the fourth one
                                // finishes the table.
                                if(entries[rti].size == corner){
                                        result.entries[index] = new RasterSpec(last);
                                        ++count;
                                        if(count == 4) return result;
                                }
                                else{
                
                                        // Positions are scaled from 0 and shifted back to 1-based,
                                        // as in scale.
                                        holder = (int)((d*(entries[rti].size-1))+1);
                
                                        if(pcl){
                                                // A start that lands at or before the previous end
                                                // moves index back two, so the coming end overwrites
                                                // that end and the two runs merge. With d 0.5,
                                                // [3,4,5,8] becomes [2,3] and then the start 3
                                                // merges, giving [2,4].
                                                if(index > 1 && holder <= result.entries[index-1].size)
                                                        index -= 2;
                                                else result.entries[index] = new RasterSpec(holder);
                                        }else{
                                                // An end that lands on or before its start is pushed
                                                // one further, so a run never shrinks to zero
                                                // length.
                                                if(index > 0 &&
                                                result.entries[index-1].size >= holder) ++holder;
                                                result.entries[index] = new RasterSpec(holder);
                                        }
                
                                        if(pcl) pcl = false;
                                        else pcl = true;
                
                                }
                        }
                
                        // Reached only if the array holds fewer than four markers.
                        throw new TableException("Cannot scale: invalid transition table.");
                }
                catch(Exception e){ e.printStackTrace(); throw new TableException("Scaling Error: " + e.toString()); }
        }
        
        /**
        *Fills four places of entries, starting at index, with the width of
        *this table + 1; necessary for decoded tables */
        void fillEndMarkers(int index){
                // Requires index+3 to be within entries; uses this table's width, so the width
                // must be set before calling.
                entries[index + 0] = new RasterSpec(width+1);
                entries[index + 1] = new RasterSpec(width+1);
                entries[index + 2] = new RasterSpec(width+1);
                entries[index + 3] = new RasterSpec(width+1);
        }
        
        /**
        *Transforms an integer array (transition lists) and series of
        *Group4Tile objects into a TransitionTable. Size determines the size
        *of the table to be generated. */
        static TransitionTable fromTransitionLists(int[][] lists,
                        Group4Tile[] h, int size){
                        
                // origin is the number of pixels covered by earlier tiles; tile i's 1-based
                // positions are shifted by it.
                int origin = 0;
                // True when the previous tile ended outside a run, false when a run crosses into
                // the next tile.
                boolean state = true;
                TransitionTable t = new TransitionTable(size);
                        
                int cur = 0;
                        
                for(int i=0; i<lists.length; i++){
                        
                        // Each list ends with its tile's width+1; this is compared with the
                        // unshifted list value.
                        int end = h[i].width + 1;
                        boolean endState = true;
                        
                        for(int j=0; j<lists[i].length; j++){
                        
                                // A run open from the previous tile that continues at this tile's
                                // first pixel is not re-opened, so it joins into one run across
                                // the boundary.
                                if(lists[i][j] == 1 &&
                                !state) endState = false;
                                else{
                                        // A run open from the previous tile that does not continue
                                        // here is closed at this tile's first pixel.
                                        if(j == 0 && !state){
                                                t.entries[cur++] = new RasterSpec(origin + 1);
                        	            }
                                        int curValue = origin+lists[i][j];
                                        if(lists[i][j] == end) break;
                                        t.entries[cur++] = new RasterSpec(curValue);
                                        // Parity after the last emitted entry tells the next tile
                                        // whether a run is still open. For example, tiles of width
                                        // 4 with lists [3,5] and [1,2,5] give [3,6].
                                        endState = (endState == false) ? true : false;
                                }
                        }
                        
                        origin += h[i].width;
                        state = endState;
                        
                }
                        
                // The table was sized by the caller's size, so the markers are size+1.
                t.fillEndMarkers(cur);
                        
                return t;
                        
        }
       
        /**
        *Custom clone method for TransitionTables yields an Object to be
        *typecasted as necessary */
        protected Object clone(){
                TransitionTable hold = new TransitionTable(this.width);
                // Copying the array gives the clone its own slots, but it shares the RasterSpec
                // objects with the original.
                hold.entries = (RasterSpec[]) this.entries.clone();
                return hold;
        }
        
}
