package com.alvozo.doc2d.layer.raster;

/**
 * 13 bit lookahead table of the run codes of the second colour of a line
 * (black in T.4), followed by the first colour; see ModeCodeTable.
 */
class ShortLookupTable {

	static final short[] TABLE = ModeCodeTable.buildRunTable(ModeCodeTable.BLACK_CODES,
		ModeCodeTable.BLACK_MAKEUP, ModeCodeTable.WHITE_CODES, false);
}
