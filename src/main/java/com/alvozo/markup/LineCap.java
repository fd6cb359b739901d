package com.alvozo.markup;

import com.alvozo.util.Ellipse2DDouble;
import com.alvozo.util.GeneralPathDouble;
import com.alvozo.util.Point2DDouble;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * Class stores values for endpoints of line markup.
 * Drawing routine adds arrows and other styles to the drawn line.
 */
public class LineCap implements Serializable
{
	private int startCap, endCap;

	private static final int ARROW_ANGLE_DEGREES = 30;

	// Standard line-ending types
	public static final int CAP_NONE = 0;

	public static final int CAP_OPENARROW = 1;

	public static final int CAP_CLOSEDARROW = 2;

	public static final int CAP_CIRCLE = 3;

	public static final int CAP_DIAMOND = 4;

	/**
	 * Constructor with no start and end caps
	 */
	public LineCap()
	{
		this(0, 0);
	}

	/**
	 * Constructor
	 *
	 * @param startCap
	 * @param endCap
	 */
	public LineCap(int startCap, int endCap)
	{
		this.startCap = startCap;
		this.endCap = endCap;
	}

	/*
	 * Methods to return start and end caps
	 */

	public int getStartCap()
	{
		return startCap;
	}

	public int getEndCap()
	{
		return endCap;
	}

	/**
	 * Method paints the markup line ends
	 *
	 * @param g
	 * @param startCorner
	 * @param endCorner
	 * @param distance
	 */
	public void paintCaps( Graphics2D g, Point2D[] startCorner, Point2D[] endCorner, float distance )
	{
		// Each corner array holds a point that sets the direction at index 0 and the endpoint
		// where the cap is drawn at index 1. Both ends use the same distance.
		Shape cap;

		// Create shape for starting cap
		cap = createCapShape( startCap, startCorner, distance );

		// Draw the start cap
		if ( cap != null )
		{
			// For the OPEN_ARROWS, don't fill in the start-cap shape
			if ( startCap != CAP_OPENARROW )
			{
				g.fill( cap );
			}
			g.draw( cap );
		}

		// Create shape for ending cap
		cap = createCapShape( endCap, endCorner, distance );

		// Draw the end cap
		if ( cap != null )
		{
			// For the OPEN_ARROWS, don't fill in the end-cap shape
			if ( endCap != CAP_OPENARROW )
			{
				g.fill( cap );
			}
			g.draw( cap );
		}
	}

	/**
	 * Method that implements the arrowhead drawing in line ends
	 *
	 * @param capType     The cap style to be applied
	 * @param extreme     One of the extreme points of the base line
	 * @param arrowLength The scaled length of the arrow (relative to the stroke thickness)
	 *
	 * @return Shape of the cap, or null for no cap
	 */
	public Shape createCapShape( int capType, Point2D[] extreme, float arrowLength )
	{
		Shape scaledCap;

		// Form a line end, based on the arrow style
		switch ( capType ) {
		case CAP_NONE:
			scaledCap = null;
			break;

		case CAP_OPENARROW:
		case CAP_CLOSEDARROW:
			// Get the defined angle of the arrowhead
			double endLineAngle = computeAngle( extreme[0], extreme[1] );
			// The two wings sit 30 degrees either side of the reversed line direction. Using 90
			// degrees minus the angle with sin and cos swapped places the second wing at angle
			// plus 30.
			double thetaline4 = endLineAngle - Math.toRadians( ARROW_ANGLE_DEGREES );
			double thetalineright = Math.toRadians( 90.0 ) - endLineAngle - Math.toRadians( ARROW_ANGLE_DEGREES );

			// Legs are four times the given length, so a distance of 2 gives 8-unit legs. The
			// circle and diamond below use the unscaled value.
			arrowLength = (float)(arrowLength * ( 4.0 ));

			// The 3 coordinates of the arrowhead.
			Point2D[] arrowhead = new Point2D[3];

			arrowhead[0] = new Point2DDouble( extreme[1].getX() - arrowLength * Math.cos( thetaline4 ),
											  extreme[1].getY() - arrowLength * Math.sin( thetaline4 ) );
			// The tip is the line endpoint itself. The path runs wing, tip, wing, so an open arrow
			// draws as an unclosed V.
			arrowhead[1] = extreme[1];
			arrowhead[2] = new Point2DDouble( extreme[1].getX() - arrowLength * Math.sin( thetalineright ),
											  extreme[1].getY() - arrowLength * Math.cos( thetalineright ) );

			// If openarrow is desired then create a GeneralPath instead of a Polygon.
			if ( capType == CAP_OPENARROW ) {
				scaledCap = new GeneralPathDouble( GeneralPath.WIND_NON_ZERO, arrowhead.length );
				( (GeneralPathDouble)scaledCap ).moveTo( arrowhead[0].getX(),
														 arrowhead[0].getY() );
				for ( int z = 1; z < arrowhead.length; z++ ) {
					( (GeneralPathDouble)scaledCap ).lineTo( arrowhead[z].getX(),
															 arrowhead[z].getY() );
				}
			}
			else {
				// Create an array for the integer coordinates of the x and y coordinates of the arrowhead
				int[] xinteger = new int[arrowhead.length];
				int[] yinteger = new int[arrowhead.length];
				for ( int q = 0; q < arrowhead.length; q++ ) {
					// Casting truncates toward zero, so closed arrows and diamonds can shift by up
					// to one unit.
					xinteger[q] = (int)arrowhead[q].getX();
					yinteger[q] = (int)arrowhead[q].getY();
				}
				scaledCap = new Polygon( xinteger, yinteger, arrowhead.length );
			}
			break;

		case CAP_CIRCLE:
			// The circle is centred on the endpoint and is 3 times the length plus 1 across. A
			// length of 2 gives a 7-unit box starting 3 units up and left of the endpoint.
			scaledCap = new Ellipse2DDouble( extreme[1].getX() - 1.5 * arrowLength,
											 extreme[1].getY() - 1.5 * arrowLength,
											 3 * arrowLength + 1, 3 * arrowLength + 1 );
			break;

		case CAP_DIAMOND:
			// Vertices run left, top, right, bottom, each 1.5 times the length from the endpoint.
			double halfSize = 1.5 * arrowLength;
			double cx = extreme[1].getX();
			double cy = extreme[1].getY();
			int[] xdiamond = { (int)(cx - halfSize), (int)cx, (int)(cx + halfSize), (int)cx };
			int[] ydiamond = { (int)cy, (int)(cy - halfSize), (int)cy, (int)(cy + halfSize) };
			scaledCap = new Polygon( xdiamond, ydiamond, xdiamond.length );
			break;
		// Unknown cap values draw nothing. toString and getCapName also leave them unnamed.
		default:
			scaledCap = null;
		}
		return scaledCap;
	}

	/**
	 * Method that computes the angle of a line segment
	 *
	 * @param a
	 * @param b
	 * @return Angle of the segment from a to b, in radians
	 */
	private double computeAngle( Point2D a, Point2D b )
	{
		// If a and b are at the same point, return an angle of zero.
		if ( a.getX() == b.getX() && a.getY() == b.getY() ) {
			// Coincident points give a zero angle, so the arrow points along positive x.
			return 0;
		}
		else {
			return Math.atan2( (b.getY() - a.getY()),
							   (b.getX() - a.getX()) );
		}
	}

	/**
	 * Return TRUE if the caps are the same
	 *
	 * @param obj
	 * @return TRUE if both caps are equal
	 */
	public boolean equals( Object obj )
	{
		if (obj instanceof LineCap)
			return ( ((LineCap)obj).getStartCap() == startCap
				&& ((LineCap)obj).getEndCap() == endCap);
		else
			return false;
	}

	/**
	 * Converts the LineCap object into a human-readable string.
	 *
	 * @return String of form "startcap endcap"
	 */
	public String toString()
	{
		String str = new String();

		switch ( startCap ) {
		case CAP_NONE:
			str = str + "none ";
			break;
		case CAP_OPENARROW:
			str = str + "openarrow ";
			break;
		case CAP_CLOSEDARROW:
			str = str + "closedarrow ";
			break;
		case CAP_CIRCLE:
			str = str + "circle ";
			break;
		case CAP_DIAMOND:
			str = str + "diamond ";
			break;
		}
		switch ( endCap ) {
		case CAP_NONE:
			str = str + "none";
			break;
		case CAP_OPENARROW:
			str = str + "openarrow";
			break;
		case CAP_CLOSEDARROW:
			str = str + "closedarrow";
			break;
		case CAP_CIRCLE:
			str = str + "circle";
			break;
		case CAP_DIAMOND:
			str = str + "diamond";
			break;
		}
		return str;
	}

	/**
	 * Return the start cap name or end cap name
	 *
	 * @param cap  0 for the start cap, otherwise the end cap
	 * @return Name of the cap
	 */
	public String getCapName( int cap )
	{
		String str = new String();

		// Any nonzero argument selects the end cap.
		if ( cap == 0 )
			cap = startCap;
		else
			cap = endCap;
		switch ( cap ) {
		case CAP_NONE:
			str = "none";
			break;
		case CAP_OPENARROW:
			str = "openarrow";
			break;
		case CAP_CLOSEDARROW:
			str = "closedarrow";
			break;
		case CAP_CIRCLE:
			str = "circle";
			break;
		case CAP_DIAMOND:
			str = "diamond";
			break;
		}
		return str;
	}

	/**
	 * Parses a string and returns a LineCap object.
	 *
	 * @param str A string of form "startcap endcap", for example
	 *            "none openarrow"
	 * @return A new LineCap object, as specified.
	 */
	public static LineCap parse( String str )
	{
		int startCapType = 0, endCapType = 0;

		// Without a space, only the end cap is read and the start cap stays CAP_NONE. Unrecognised
		// words also fall back to CAP_NONE.
		String residueString = str.trim().toLowerCase();
		int pos = residueString.indexOf( ' ' );
		if ( pos != -1 ) {
			if ( residueString.startsWith( "none " ) )
				startCapType = CAP_NONE;
			else if ( residueString.startsWith( "openarrow " ) )
				startCapType = CAP_OPENARROW;
			else if ( residueString.startsWith( "closedarrow " ) )
				startCapType = CAP_CLOSEDARROW;
			else if ( residueString.startsWith( "circle " ) )
				startCapType = CAP_CIRCLE;
			else if ( residueString.startsWith( "diamond " ) )
				startCapType = CAP_DIAMOND;
			// Everything after the first space must match an end name exactly, so an extra space
			// makes the end cap CAP_NONE.
			residueString = residueString.substring( pos + 1, residueString.length() );
		}
		if ( residueString.equals( "none" ) )
			endCapType = CAP_NONE;
		else if ( residueString.equals( "openarrow" ) )
			endCapType = CAP_OPENARROW;
		else if ( residueString.equals( "closedarrow" ) )
			endCapType = CAP_CLOSEDARROW;
		else if ( residueString.equals( "circle" ) )
			endCapType = CAP_CIRCLE;
		else if ( residueString.equals( "diamond" ) )
			endCapType = CAP_DIAMOND;
		return new LineCap( startCapType, endCapType );
	}
}
