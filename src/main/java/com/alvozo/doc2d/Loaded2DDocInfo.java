package com.alvozo.doc2d;

/**
 * What the imaging engine reports on a document it has loaded.
 */
public class Loaded2DDocInfo {

	long docId;

	int pageCount;

	int[] firstPages;

	public Loaded2DDocInfo(long docId, int pageCount, int[] firstPages) {
		this.docId = docId;
		this.pageCount = pageCount;
		this.firstPages = firstPages;
	}

	public long getDocId() {
		return docId;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int[] getFirstPages() {
		return firstPages;
	}
}
