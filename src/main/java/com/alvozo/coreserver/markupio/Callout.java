package com.alvozo.coreserver.markupio;

import com.alvozo.util.Measurement;

import java.awt.Color;
import java.awt.geom.Point2D;

/** 
 * Carries callout information read from or to be written to a file:
 *  anchor and elbow points, line color, line style and line width.
 *  The elbow point is optional.
 *  
 * 
 */
public class Callout {
	
	Point2D anchor;
	/**
	 * Null when the callout has no elbow. The constructors without an elbow point set it to null.
	 */
	Point2D elbow;
	Color 	lineColor;

	int 			lineStyle;
	Measurement		lineWidth;

	
	// ----------------
	// Constructors 
	// ----------------

	/**
		Constructs a callout data object with all values.
		<p>
	*/
	public Callout(Point2D anchorPt, Point2D elbowPt, Color color, int theLineStyle, Measurement theLineWidth){
		anchor = anchorPt;
		elbow = elbowPt;
		lineColor = color;
		lineStyle = theLineStyle;
		lineWidth = theLineWidth;
	}
	
	/**
		Constructs a callout data object with anchor point
	*/
	public Callout(Point2D anchorPt, Color color, int theLineStyle, Measurement theLineWidth){
		// Keeps the given style and width and leaves the elbow null.
		this (anchorPt, null, color, theLineStyle, theLineWidth);
	}
	
	/**
		Constructs a callout data object with anchor and elbow points
	*/
	public Callout(Point2D anchorPt, Point2D elbowPt, Color color){
		anchor = anchorPt;
		elbow = elbowPt;
		lineColor = color;
		// Defaults used whenever no style and width are given: style 0 and a width of
		// Measurement(1f, 3).
		lineStyle = 0;
		lineWidth = new Measurement(1f, 3);
	}
	
	/**
		Constructs a callout data object with anchor point
	*/
	public Callout(Point2D anchorPt, Color color){
		this (anchorPt, null, color);
	}
	
	/**
		Constructs a callout data object with anchor point
	*/
	public Callout(Point2D anchorPt){
		anchor = anchorPt;
		elbow = null;
		// No color is given, so the line color stays null.
		lineColor = null;
		lineStyle = 0;
		lineWidth = new Measurement(1f, 3);
	}
	// -----------------
	// Accessors
	//------------------
		
	// set anchor position 
	public void setAnchor(Point2D pnt){	anchor = pnt;}
	// get point 
	public Point2D getAnchor(){ return	anchor;}	
	
	// set elbow position 
	public void setElbow(Point2D pnt){ elbow = pnt;} 
	// get point 
	public Point2D getElbow(){ return elbow;}	
		
	// set line color 
	public void setLineColor(Color c){ lineColor=c;} 
	// get line color
	public Color getLineColor(){ return lineColor;}

	// set line style 
	public void setLineStyle(int s){ lineStyle=s;}
	// get style of the line 
	public int getLineStyle(){ return lineStyle;}

	// set line width 
	public void setLineWidth(Measurement w){ lineWidth=w;}
	// get width of line 
	public Measurement getLineWidth(){ return lineWidth;}

	
}
