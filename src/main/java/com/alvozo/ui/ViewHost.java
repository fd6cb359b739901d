package com.alvozo.ui;

/**
 * Interface that allows host applications to control the view
 */
public interface ViewHost
{	
	
	final int MODE_NONE = 0;
	final int MODE_SELECT = 1;
	final int MODE_MOVE = 2;
	final int MODE_RESIZE = 3;
	final int MODE_ROTATE = 4;
	
	final int TOOL_NONE = 0;
	final int TOOL_LINE = 1;
	final int TOOL_RECT = 2;
	final int TOOL_TEXT = 3;
	
	final int ALIGN_LEFT = 0;
	final int ALIGN_RIGHT = 1;
	
	
	final int SIZE_LIMIT = 6;
	
	
	/**
	 * Measurement units
	 */
	final int UNIT_MM = 3;
	final int UNIT_INCH = 4;
	
	
	final String VIEW_2D = "2D";
	final String VIEW_3D = "3D";

	
	/**
	 * Sets the current zoom factor of the view
	 * @param zoom
	 */
	public void setZoom(double zoom);
	public void setZoomAnimated(double zoom, boolean b);
	
	/**
	 * Sets the current x scroll offset
	 * @param offset The new x scroll offset
	 */
	public void setScrollX(double offset);
	
	/**
	 * Sets the current y scroll offset 
	 * @param offset The new y scroll offset
	 */
	public void setScrollY(double offset);
	
	/**
	 * Sets the rotation angle of the page
	 * @param angle The rotation angle of the page
	 */
	public void setRotation(double angle);
	
	public void setMode(int mode);
	
	public int getMode();
	
	public int getPageCount();
	
	public int getViewType();
	
	public void nextPage();
	public void previousPage();
	
	 public void refresh();
	
}
