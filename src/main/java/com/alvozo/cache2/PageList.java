/*
 * Indexed access to page markups, with a page count, a visibility test, removal and a current
 * index.
 */
package com.alvozo.cache2;

public interface PageList {
	public Markup getMarkup(int i);
	public int getPageCount() throws Exception;
	public boolean isVisible(int i) throws Exception;
	public boolean hasNext() throws Exception;
	public void removeAt(int page);
    public int getIndex();

}
