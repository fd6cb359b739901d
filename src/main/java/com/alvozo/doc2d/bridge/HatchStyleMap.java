/*
 * Builds a lookup table from integer ids to HatchPattern objects, and the constructor fills it
 * with a pattern for each of ids 0 through 6 and 300 through 352. Callers then read patterns with
 * getStyle or hasStyle, and may add more with addStyle, which keeps the first pattern stored for
 * an id. A second table, indexMap, is kept apart from the patterns and is filled only through
 * mapIndex. getMappedIndex reads that table, but only after checking that a pattern exists for the
 * id. Keys in both tables are boxed Integer values, so a lookup with a fresh Integer matches by
 * numeric value.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.layer.HatchLine;
import com.alvozo.doc2d.layer.HatchPattern;

import java.util.HashMap;

/**
 * <p>Bridge class that holds mappings between common type ids and
 * hatch pattern definitions.</p>
 */
public class HatchStyleMap extends HashMap {

  /** Optional map from actual hatch ids to standard ones. */
  HashMap indexMap = new HashMap();
  
  /**
   * Constructor sets up the required mappings for 
   * bitmap constants, plus some custom mappings
   * for the named hatch fill styles.
   */
  public HatchStyleMap() {
    // Each block below builds a fresh HatchPattern, appends its lines in order and stores it.
    // Reusing this one variable works because put keeps the reference to the object just built
    // before the variable is reassigned.
    HatchPattern style;
	  
    // Id 0 is the only entry stored without any addLine call, so its pattern holds no lines.
    style = new HatchPattern("BITMAP DEFAULT NONE");
    put(new Integer(0), style);
    
    style = new HatchPattern("BITMAP DEFAULT 45");
    // Ids 1 to 6 each take one or two lines built with the four-argument HatchLine form, and each
    // of those lines gets the one-element array { 1.0 }.
    style.addLine(new HatchLine(45.0, 5.0, 0.0, new double[] { 1.0 }));
    put(new Integer(1), style);
    
    style = new HatchPattern("BITMAP DEFAULT 90");
    style.addLine(new HatchLine(90.0, 6.0, 0.0, new double[] { 1.0 }));
    put(new Integer(2), style);
    
    style = new HatchPattern("BITMAP DEFAULT 0");
    style.addLine(new HatchLine(0.0, 6.0, 0.0, new double[] { 1.0 }));
    put(new Integer(3), style);
    
    style = new HatchPattern("BITMAP DEFAULT DBL90");
    // Ids 4 and 5 store two lines each, and the named ids 304 and 305 later repeat these same two
    // lines with the same values.
    style.addLine(new HatchLine(0.0, 8.0, 0.0, new double[] { 1.0 }));
    style.addLine(new HatchLine(90.0, 8.0, 0.0, new double[] { 1.0 }));
    put(new Integer(4), style);
    
    style = new HatchPattern("BITMAP DEFAULT DBL45");
    style.addLine(new HatchLine(135.0, 6.0, 0.0, new double[] { 1.0 }));
    style.addLine(new HatchLine(45.0, 6.0, 0.0, new double[] { 1.0 }));
    put(new Integer(5), style);

    style = new HatchPattern("BITMAP DEFAULT 135");
    style.addLine(new HatchLine(135.0, 5.0, 0.0, new double[] { 1.0 }));
    put(new Integer(6), style);
    
    /* Custom hatch styles, ids from 300 up. */
    
    style = new HatchPattern("HatchStyleHorizontal");
    // Named entries start at 300, so they can never collide with the ids 0 to 6 above.
    style.addLine(new HatchLine(0.0, 8.0, 0.0, new double[] { 1.0 }));
    put(new Integer(300), style);
    
    style = new HatchPattern("HatchStyleVertical");
    style.addLine(new HatchLine(90.0, 8.0, 0.0, new double[] { 1.0 }));
    put(new Integer(301), style);
    
    style = new HatchPattern("HatchStyleForwardDiagonal");
    style.addLine(new HatchLine(135.0, 6.0, 0.0, new double[] { 1.0 }));
    put(new Integer(302), style);
    
    style = new HatchPattern("HatchStyleBackwardDiagonal");
    style.addLine(new HatchLine(45.0, 6.0, 0.0, new double[] { 1.0 }));
    put(new Integer(303), style);
    
    style = new HatchPattern("HatchStyleCross");
    style.addLine(new HatchLine(0.0, 8.0, 0.0, new double[] { 1.0 }));
    style.addLine(new HatchLine(90.0, 8.0, 0.0, new double[] { 1.0 }));
    put(new Integer(304), style);
    
    style = new HatchPattern("HatchStyleDiagonalCross");
    style.addLine(new HatchLine(135.0, 6.0, 0.0, new double[] { 1.0 }));
    style.addLine(new HatchLine(45.0, 6.0, 0.0, new double[] { 1.0 }));
    put(new Integer(305), style);
    
    style = new HatchPattern("HatchStyle05Percent");
    // Ids 306 to 317 pass arrays of two or four elements instead of { 1.0 }. 306 and 307 differ
    // only in the array ({ 3.0, 15.0 } against { 3.0, 10.0 }), while 308 also lowers the second
    // argument from 5.0 to 3.0.
    style.addLine(new HatchLine(45.0, 5.0, 0.0, new double[] { 3.0, 15.0 }));
    put(new Integer(306), style);
    
    style = new HatchPattern("HatchStyle10Percent");
    style.addLine(new HatchLine(45.0, 5.0, 0.0, new double[] { 3.0, 10.0 }));
    put(new Integer(307), style);
    
    style = new HatchPattern("HatchStyle20Percent");
    style.addLine(new HatchLine(45.0, 3.0, 0.0, new double[] { 3.0, 5.0 }));
    put(new Integer(308), style);
    
    style = new HatchPattern("HatchStyle25Percent");
    // From 309 on, the third argument is nonzero (2.0 here, then 1.0 through 317), whereas the
    // earlier entries leave it at 0.0.
    style.addLine(new HatchLine(0.0, 2.0, 2.0, new double[] { 3.0, 3.0 }));
    put(new Integer(309), style);
    
    style = new HatchPattern("HatchStyle30Percent");
    style.addLine(new HatchLine(0.0, 2.0, 1.0, new double[] { 2.0, 2.0 }));
    put(new Integer(310), style);
      
    style = new HatchPattern("HatchStyle40Percent");
    style.addLine(new HatchLine(0.0, 2.0, 1.0, new double[] { 2.0, 1.0 }));
    put(new Integer(311), style);
    
    style = new HatchPattern("HatchStyle50Percent");
    style.addLine(new HatchLine(0.0, 1.0, 1.0, new double[] { 1.0, 1.0 }));
    put(new Integer(312), style);      
   
    style = new HatchPattern("HatchStyle60Percent");
    style.addLine(new HatchLine(0.0, 1.0, 1.0, new double[] { 2.0, 1.0, 1.0, 1.0 }));
    put(new Integer(313), style);      
    
    style = new HatchPattern("HatchStyle70Percent");
    style.addLine(new HatchLine(0.0, 1.0, 1.0, new double[] { 2.0, 1.0, 2.0, 1.0 }));
    put(new Integer(314), style);      
    
    style = new HatchPattern("HatchStyle75Percent");
    style.addLine(new HatchLine(0.0, 1.0, 1.0, new double[] { 3.0, 1.0 }));
    put(new Integer(315), style);      
    
    style = new HatchPattern("HatchStyle80Percent");
    style.addLine(new HatchLine(0.0, 1.0, 1.0, new double[] { 4.0, 1.0 }));
    put(new Integer(316), style);      
    
    style = new HatchPattern("HatchStyle90Percent");
    style.addLine(new HatchLine(0.0, 1.0, 1.0, new double[] { 9.0, 1.0 }));
    put(new Integer(317), style);      
    
    style = new HatchPattern("HatchStyleLightDownwardDiagonal");
    style.addLine(new HatchLine(135.0, 3.0, 0.0, new double[] { 1.0, 1.0 }));
    put(new Integer(318), style);      
    
    style = new HatchPattern("HatchStyleLightUpwardDiagonal");
    style.addLine(new HatchLine(45.0, 3.0, 0.0, new double[] { 1.0, 1.0 }));
    put(new Integer(319), style);      
    
    style = new HatchPattern("HatchStyleDarkDownwardDiagonal");
    style.addLine(new HatchLine(135.0, 3.0, 0.0, new double[] { 1.0 }));
    put(new Integer(320), style);      
    
    style = new HatchPattern("HatchStyleDarkUpwardDiagonal");
    style.addLine(new HatchLine(45.0, 3.0, 0.0, new double[] { 1.0 }));
    put(new Integer(321), style);      
    
    style = new HatchPattern("HatchStyleWideDownwardDiagonal");
    // Ids 322 and 323 use the five-argument HatchLine form, which puts one more value (2.0) before
    // the rest. The same form returns in 328, 329, 330 to 333, 336, 337, 341, 342, 347, 350 and
    // 352.
    style.addLine(new HatchLine(2.0, 135.0, 5.0, 0.0, new double[] { 1.0 }));
    put(new Integer(322), style);      
    
    style = new HatchPattern("HatchStyleWideUpwardDiagonal");
    style.addLine(new HatchLine(2.0, 45.0, 5.0, 0.0, new double[] { 1.0 }));
    put(new Integer(323), style);      
    
    style = new HatchPattern("HatchStyleLightVertical");
    style.addLine(new HatchLine(90.0, 4.0, 0.0, new double[] { 1.0 }));
    put(new Integer(324), style);      
    
    style = new HatchPattern("HatchStyleLightHorizontal");
    style.addLine(new HatchLine(0.0, 4.0, 0.0, new double[] { 1.0 }));
    put(new Integer(325), style);      
    
    style = new HatchPattern("HatchStyleNarrowVertical");
    style.addLine(new HatchLine(90.0, 2.0, 0.0, new double[] { 1.0 }));
    put(new Integer(326), style);      
    
    style = new HatchPattern("HatchStyleNarrowHorizontal");
    style.addLine(new HatchLine(0.0, 2.0, 0.0, new double[] { 1.0 }));
    put(new Integer(327), style);      
    
    style = new HatchPattern("HatchStyleDarkVertical");
    style.addLine(new HatchLine(2.0, 90.0, 4.0, 0.0, new double[] { 1.0 }));
    put(new Integer(328), style);      
    
    style = new HatchPattern("HatchStyleDarkHorizontal");
    style.addLine(new HatchLine(2.0, 0.0, 4.0, 0.0, new double[] { 1.0 }));
    put(new Integer(329), style);      
    
    style = new HatchPattern("HatchStyleDashedDownwardDiagonal");
    style.addLine(new HatchLine(3.0, 135.0, 6.0, 6.0, new double[] { 6.0, 18.0 }));
    put(new Integer(330), style);      
    
    style = new HatchPattern("HatchStyleDashedUpwardDiagonal");
    style.addLine(new HatchLine(3.0, 45.0, 6.0, 6.0, new double[] { 6.0, 18.0 }));
    put(new Integer(331), style);      
    
    style = new HatchPattern("HatchStyleDashedHorizontal");
    style.addLine(new HatchLine(3.0, 0.0, 6.0, 6.0, new double[] { 6.0, 18.0 }));
    put(new Integer(332), style);      
    
    style = new HatchPattern("HatchStyleDashedVertical");
    style.addLine(new HatchLine(3.0, 90.0, 6.0, 6.0, new double[] { 6.0, 18.0 }));
    put(new Integer(333), style);      
    
    style = new HatchPattern("HatchStyleSmallConfetti");
    // 334 repeats the exact line of 308, (45.0, 3.0, 0.0, { 3.0, 5.0 }), so the two ids hold equal
    // line values under different names.
    style.addLine(new HatchLine(45.0, 3.0, 0.0, new double[] { 3.0, 5.0 }));
    put(new Integer(334), style);      
    
    style = new HatchPattern("HatchStyleLargeConfetti");
    style.addLine(new HatchLine(0.0, 4.0, 0.0, new double[] { 1.0, 1.0 }));
    // 335 is the only pattern given three lines, added in the order 0.0, 45.0, 135.0.
    style.addLine(new HatchLine(45.0, 4.0, 0.0, new double[] { 1.0, 1.0 }));
    style.addLine(new HatchLine(135.0, 4.0, 0.0, new double[] { 1.0, 1.0 }));
    put(new Integer(335), style);      
    
    style = new HatchPattern("HatchStyleZigZag");
    style.addLine(new HatchLine(2.0, 0.0, 4.0, 0.0, new double[] { 4.0, 8.0 }));
    put(new Integer(336), style);      
    
    style = new HatchPattern("HatchStyleWave");
    // 337 stores the same single line as 336, so editing either entry alone makes the two differ.
    style.addLine(new HatchLine(2.0, 0.0, 4.0, 0.0, new double[] { 4.0, 8.0 }));
    put(new Integer(337), style);      
    
    style = new HatchPattern("HatchStyleDiagonalBrick");
    style.addLine(new HatchLine(45.0, 4.5, 0.0, new double[] { 1.0 }));
    style.addLine(new HatchLine(135.0, 10.0, 3.0, new double[] { 2.0, 2.0 }));
    put(new Integer(338), style);      
    
    style = new HatchPattern("HatchStyleHorizontalBrick");
    style.addLine(new HatchLine(0.0, 4.0, 0.0, new double[] { 1.0 }));
    style.addLine(new HatchLine(90.0, 10.0, 3.0, new double[] { 2.0, 2.0 }));
    put(new Integer(339), style);      
    
    style = new HatchPattern("HatchStyleWeave");
    style.addLine(new HatchLine(135.0, 3.5, 0.0, new double[] { 1.0, 1.0 }));
    style.addLine(new HatchLine(45.0, 3.5, 0.0, new double[] { 1.0, 1.0 }));
    put(new Integer(340), style);      
    
    style = new HatchPattern("HatchStylePlaid");
    style.addLine(new HatchLine(3.0, 0.0, 7.0, 0.0, new double[] { 1.0 }));
    style.addLine(new HatchLine(3.0, 90.0, 7.0, 0.0, new double[] { 1.0 }));
    put(new Integer(341), style);      
    
    style = new HatchPattern("HatchStyleDivot");
    style.addLine(new HatchLine(5.0, 0.0, 8.0, 5.0, new double[] { 5.0, 20.0 }));
    put(new Integer(342), style);      
    
    style = new HatchPattern("HatchStyleDottedGrid");
    style.addLine(new HatchLine(0.0, 6.0, 0.0, new double[] { 2.0, 2.0 }));
    style.addLine(new HatchLine(90.0, 6.0, 0.0, new double[] { 2.0, 2.0 }));
    put(new Integer(343), style);      
    
    style = new HatchPattern("HatchStyleDottedDiamond");
    style.addLine(new HatchLine(45.0, 6.0, 0.0, new double[] { 2.0, 3.0 }));
    style.addLine(new HatchLine(135.0, 6.0, 0.0, new double[] { 2.0, 3.0 }));
    put(new Integer(344), style);      

    style = new HatchPattern("HatchStyleShingle");
    // 345 is the only entry whose four-argument lines start with 150.0 and 50.0, where every other
    // such line starts with 0.0, 45.0, 90.0 or 135.0.
    style.addLine(new HatchLine(150.0, 6.0, 0.0, new double[] { 1.0, 1.0 }));
    style.addLine(new HatchLine(50.0, 8.0, 0.0, new double[] { 1.0, 1.0 }));
    put(new Integer(345), style);      
    
    style = new HatchPattern("HatchStyleTrellis");
    style.addLine(new HatchLine(135.0, 2.5, 0.0, new double[] { 1.0 }));
    style.addLine(new HatchLine(45.0, 2.5, 0.0, new double[] { 1.0 }));
    put(new Integer(346), style);      
    
    style = new HatchPattern("HatchStyleSphere");
    style.addLine(new HatchLine(4.0, 0.0, 5.0, 0.0, new double[] { 3.0, 3.0 }));
    put(new Integer(347), style);      
    
    style = new HatchPattern("HatchStyleSmallGrid");
    style.addLine(new HatchLine(0.0, 4.0, 0.0, new double[] { 1.0 }));
    style.addLine(new HatchLine(90.0, 4.0, 0.0, new double[] { 1.0 }));
    put(new Integer(348), style);      
    
    style = new HatchPattern("HatchStyleSmallCheckboard");
    // 349 repeats the line of 310 exactly: (0.0, 2.0, 1.0, { 2.0, 2.0 }).
    style.addLine(new HatchLine(0.0, 2.0, 1.0, new double[] { 2.0, 2.0 }));
    put(new Integer(349), style);      
    
    style = new HatchPattern("HatchStyleLargeCheckboard");
    style.addLine(new HatchLine(2.0, 45.0, 5.0, 0.0, new double[] { 1.0 }));
    style.addLine(new HatchLine(2.0, 135.0, 5.0, 0.0, new double[] { 1.0 }));
    put(new Integer(350), style);      
   
    style = new HatchPattern("HatchStyleOutlinedDiamond");
    style.addLine(new HatchLine(135.0, 6.0, 0.0, new double[] { 1.0, 1.0 }));
    style.addLine(new HatchLine(45.0, 6.0, 0.0, new double[] { 1.0, 1.0 }));
    put(new Integer(351), style);      
   
    style = new HatchPattern("HatchStyleSolidDiamond");
    style.addLine(new HatchLine(2.0, 45.0, 7.0, 0.0, new double[] { 1.0 }));
    style.addLine(new HatchLine(2.0, 135.0, 7.0, 0.0, new double[] { 1.0 }));
    put(new Integer(352), style);      
  }
  
  /**
   * We add a style using the specified id, if it does not exist already.
   * Existing mappings are never overwritten.
   */
  public void addStyle(int hatchId, HatchPattern style) {
    // The first pattern stored for an id is kept. Every id from 0 to 6 and from 300 to 352 is
    // already filled, so addStyle(300, p) changes nothing, while addStyle(7, p) stores p. A null
    // style is stored as well, and hasStyle then reports that id as present.
    if (!hasStyle(hatchId))
      put(new Integer(hatchId), style);
  }
  
  /**
   * Returns the hatch pattern matching the specified id, or null
   * if no match is found.
   */
  public HatchPattern getStyle(int hatchId) {
    // Returns null both for an id that was never stored and for an id stored with a null pattern,
    // so only hasStyle tells these two cases apart.
    return (HatchPattern)get(new Integer(hatchId));
  }
  
  /**
   * Determines whether the map has a style matching the specified id.
   */
  public boolean hasStyle(int hatchId) {
    // A fresh Integer finds the stored key because Integer keys compare by value through equals
    // and hashCode.
    return containsKey(new Integer(hatchId));
  }

  /**
   * Returns the mapped index for the specified id, or -1 if
   * the map has no style matching the id.
   */
  public Integer getMappedIndex(int hatchId) {
    // An id without a pattern yields -1 even when mapIndex has recorded an entry for it. For
    // example, getMappedIndex(7) stays -1 after mapIndex(7, 3) until a pattern is added for id 7.
    if (!hasStyle(hatchId)) return new Integer(-1);
    // For an id that has a pattern but no mapIndex entry, this returns null, not -1.
    // getMappedIndex(300) is null until mapIndex(300, n) is called, and n after that.
    return (Integer)indexMap.get(new Integer(hatchId));
  }
    
  /**
   * Maps an actual id to a standard one.
   */
  public void mapIndex(Integer actualIndex, Integer standardIndex) {
     // Nothing here checks the pattern table, and a later call with the same actual id replaces
     // the standard id stored before.
     indexMap.put(actualIndex, standardIndex);
  }
}
