package com.alvozo.doc2d;

import com.alvozo.cache2.Layer;

/**
 * The view of one page of a 2D document: the key a 2D markup set is
 * stored under (the 2D twin of Doc3DViewEssence).
 */
public class Doc2DViewEssence extends Layer
{
	// Constructors
	public Doc2DViewEssence(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	// Layer implementation
	public int getIndex() {
		return pageNumber;
	}

	public String getName() {
		return Integer.toString(pageNumber);
	}

	public String getDescription() {
		return "2D";
	}

	// Comparable implementation
	public int compareTo(Object o) {
		if (o instanceof Doc2DViewEssence) {
			final int thatPageNumber = ((Doc2DViewEssence)o).pageNumber;
			if (pageNumber > thatPageNumber) {
				return 1;
			}
			if (pageNumber < thatPageNumber) {
				return -1;
			}
			return 0;
		}
		return 1;
	}

	// Object overrides
	public boolean equals(Object o) {
		if (o instanceof Doc2DViewEssence) {
			return ((Doc2DViewEssence)o).pageNumber == pageNumber;
		}
		return false;
	}

	public int hashCode() {
		return pageNumber;
	}

	/**
	 * Page number.
	 */
	int pageNumber;
}
