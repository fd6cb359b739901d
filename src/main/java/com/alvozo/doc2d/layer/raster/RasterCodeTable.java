package com.alvozo.doc2d.layer.raster;

/**
 * 13 bit lookahead table of the run codes of the colour a line starts with
 * (white in T.4), followed by the other colour; see ModeCodeTable.
 */
class RasterCodeTable {

	static final short[] values = ModeCodeTable.buildRunTable(ModeCodeTable.WHITE_CODES,
		ModeCodeTable.WHITE_MAKEUP, ModeCodeTable.BLACK_CODES, true);
}
