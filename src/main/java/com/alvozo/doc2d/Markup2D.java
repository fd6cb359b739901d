package com.alvozo.doc2d;

import com.alvozo.cache2.Markup;
import com.alvozo.cache2.Ordered;

/**
 * Selects the view of one page of a 2D document. A page is not a 3D model,
 * so it is never in model mode.
 */
public class Markup2D extends Markup implements Ordered {

	/** Page number, from 1 */
	int page;

	public Markup2D(int page) {
		this.page = page;
	}

	public boolean isEditable() {
		return false;
	}

	public int getOrdinal() {
		return page;
	}

	public boolean equals(Object o) {
		if (o instanceof Markup2D) {
			return ((Markup2D)o).page == page;
		}
		return false;
	}

	public int hashCode() {
		return page;
	}
}
