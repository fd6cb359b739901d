/*
 * Converts an SVG text element into a markup shape: either a TextElement whose name is generated
 * html, or a plain Annotation when the text is marked hidden. applyAttribute maps styling keys
 * onto the font, colour, flag and transform fields. parseAttributes then reads the text and
 * position, calls adjustTransform to scale the matrix and move the origin onto the baseline, and
 * calls buildHtml. pointSizeFor supplies the baseline offset from a table of sizes.
 */
package com.alvozo.coreserver.svg;

import com.alvozo.coreserver.markupio.ShapeParser;
import com.alvozo.markup.Annotation;
import com.alvozo.markup.TextElement;
import com.alvozo.util.ColorUtil;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Hashtable;

import org.jdom.Attribute;
import org.jdom.Element;

public class SvgTextElement extends SvgElementParser
{
// Constants
// Ratio between font size in user-space units and font size in points (4/3)
double scale2 = 4.0/3.0;
    
// Origin point, specified by x and y items.
Point2D origin = null;

// Text parameters.
boolean hidden;
String text;
String fontFamily;
/**
 * Points, from font-size divided by scale2; while null, no font-size goes into the html and no
 * baseline offset is applied.
 */
Integer fontSize;
Color fillColor;
Boolean bold;
Boolean italic;
/**
 * Percent from baseline-shift, such as -50; it moves the origin and rescales fontSize.
 */
Integer baselineShift;
	

////////////////////////////////////////////////////////////////////////////
// Static table mapping font sizes in points to the offset applied to the
// text baseline

static Hashtable fontSizeTable;
static int		 minTableSize = 10;
static int		 maxTableSize = 36;
	

static
{
	fontSizeTable = new Hashtable();
	
	// Maps a point size to a baseline offset in the units of the SVG x and y values.
	fontSizeTable.put(new Integer(10), new Double(6.225));
	fontSizeTable.put(new Integer(12), new Double(7.0));
	fontSizeTable.put(new Integer(14), new Double(8.3));
	fontSizeTable.put(new Integer(18), new Double(17.0));
	fontSizeTable.put(new Integer(24), new Double(24.0));
	fontSizeTable.put(new Integer(36), new Double(41.0));
}

public SvgTextElement
(Element ele, Element defs, Element parent, Element hLink) 
{
	super(ele, defs, parent, hLink);
	
	// Apply attributes in order of precedence
	applyAttributes(ele);			// self
	// Runs after the attributes are applied, so size, shift and transform are final.
	parseAttributes();
	attachHyperlink();
	
}
	
/**
 * Exact keys return their entry. Between 10 and 36 the nearest keys below and above are
 * interpolated: 16 uses 14 (8.3) and 18 (17.0) at fraction 0.5, giving 12.65. Outside that range
 * the end entry is scaled, so 5 gives 5*6.225/10 = 3.1125.
 */
public static double pointSizeFor(Integer size)
{
	Double dbl;
	if (fontSizeTable.containsKey(size))
	{
		dbl = (Double)fontSizeTable.get(size);
		return dbl.doubleValue();
	}
	else
	if (size.intValue() > minTableSize && size.intValue() < maxTableSize)
	{
		// interpolate
		Double low = (Double)fontSizeTable.get(new Integer(minTableSize));
		int loIdx = size.intValue();
		while (loIdx > minTableSize )
		{
			loIdx--;
			if (fontSizeTable.containsKey(new Integer(loIdx)))
			{
				dbl = (Double)fontSizeTable.get(new Integer(loIdx));
				low = dbl;
				break;
			}
		}
		
		Double high = (Double)fontSizeTable.get(new Integer(maxTableSize));
		int hiIdx = size.intValue();
		while (hiIdx < maxTableSize )
		{
			hiIdx++;
			if (fontSizeTable.containsKey(new Integer(hiIdx)))
			{
				dbl = (Double)fontSizeTable.get(new Integer(hiIdx));
				high = dbl;
				break;
			}
		}
		
		double fraction = (size.doubleValue() - loIdx)/(hiIdx - loIdx);
		return low.doubleValue() + (high.doubleValue() - low.doubleValue())*fraction;
	}
	else
	if (size.intValue() < minTableSize)
	{
		double base = ((Double)fontSizeTable.get(new Integer(minTableSize))).doubleValue();
		return size.intValue()*base/minTableSize;
	}
	else
	if (size.intValue() > maxTableSize)
	{
		double base = ((Double)fontSizeTable.get(new Integer(maxTableSize))).doubleValue();
		return size.intValue()*base/maxTableSize;
	}
	
	return 0d;
}

protected void parseAttributes()
{
	// Gather markup components
	text = element.getValue();
	Attribute xatt = element.getAttribute("x");
	Attribute yatt = element.getAttribute("y");

	try
	{
		// Without both x and y, origin stays null and the transform is not adjusted.
		if (xatt != null && yatt != null)
		{
			double x = xatt.getDoubleValue();
			double y = yatt.getDoubleValue();
			origin = new Point2D.Double
				(x*scale, y*scale);
			
			// Takes raw x and y, since adjustTransform applies scale itself; it runs before
			// fontSize is rescaled below, so the offset uses the declared size.
			transform = adjustTransform(transform, x, y);
		}
		
		if(hidden)
		{
			shape = new Annotation(origin, text);
		}
		else
		{
			// In SVG baseline-shift is specified as a percentage of the current font size;
			// it is applied to the font size here before the html is built.
			if (fontSize != null && baselineShift.intValue() != 0)
			{
				// For example, size 12 with a shift of -50% becomes 6; the sign of the shift is
				// dropped.
				double baseline = (fontSize.doubleValue()*Math.abs(baselineShift.intValue()/100.0));
				fontSize = new Integer((int)Math.rint(baseline));
			}
			TextElement te = new TextElement(transform);
			te.setName(buildHtml(text, fontFamily, fontSize, fillColor, bold, italic));
			shape = te;
		}
	}
	catch (Exception e)
	{}
}

/**
 * Initializes default mapping.
 */
protected void initDefaults()
{
	// A zero shift leaves fontSize as it is and adds no shift offset.
	hidden = false;
	bold = Boolean.FALSE;
	italic = Boolean.FALSE;
	baselineShift = new Integer(0);
}

/**
 * Returns mappable attribute names.
 */
protected String[] getAttributeNames()
{
	final String[] names = 
	{
		
		"transform",
		"stroke",
		"fill",
		"font-name",
		"font-family",
		"font-size",
		"font-style",
		"font-weight",
		"baseline-shift",		
		"visibility",
		"pointer-events",
		"onclick",
	};
	return names;
}

/**
 * Builds the html of a text markup from the text and its font properties.
 */
protected static String buildHtml
(
 String text, String fontFamily, Integer fontSize,
 Color fillColor, Boolean bold, Boolean italic
 )
{
	String head = 
		  "<html><head>"
		+ "<style><!-- p.default {} --></style>"
		+ "</head><body>"
		+ "<p class=default>"
		+ "<span style='"
		;
	String tail = "</span> </p> </body></html>";

	String colorString, styleString, fontFamilyString;

	colorString = "color:" + ColorUtil.getColorRGBString(fillColor) + ";";
	
	styleString = (fontSize == null) ? "" :
		  "font-size:" +
		  ((int) Math.rint(fontSize.doubleValue()))
		  + "pt;";

	// Escaping turns a quote into &#39;, so the family cannot end the single-quoted style
	// attribute.
	fontFamilyString = "font-family:" + escapeHtml(fontFamily) + "'>";
	String bEnd = "";
	String bStart = "";
	String iEnd = "";
	String iStart = "";
	
	if(bold)
	{
		bStart = "<b>";
		bEnd = "</b>";
	}
	
	if(italic)
	{
		iStart = "<i>";
		iEnd = "</i>";
	}		
	
	// Italic wraps bold, so bold italic A&B gives <i><b>A&amp;B</b></i>.
	return head
		+ colorString + styleString + fontFamilyString + iStart+ bStart
		+ escapeHtml(text) + bEnd + iEnd
		+ tail;
}

/**
 * Encodes the characters that have a meaning in html text and attributes.
 */
private static String escapeHtml(String s)
{
	if (s == null)
		return null;
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++)
	{
		char ch = s.charAt(i);
		switch (ch)
		{
			case '&':  sb.append("&amp;");  break;
			case '<':  sb.append("&lt;");   break;
			case '>':  sb.append("&gt;");   break;
			case '"':  sb.append("&quot;"); break;
			case '\'': sb.append("&#39;");  break;
			default:   sb.append(ch);
		}
	}
	return sb.toString();
}

/**
 * Processes a mappable attribute.
 * 
 * @param key The mappable attribute key.
 * @param value The mappable attribute value.
 */
protected void applyAttribute(String key, String value)
{
	// Both keys set fillColor, so whichever is applied last decides the colour.
	if (key.equals("fill") || key.equals("stroke"))
	{
		fillColor = ColorUtil.parseColor(value);
	}
	else
	if (key.equals("transform"))
	{
		transform = ShapeParser.parseTransform(value);
	}
	else
	if (key.equals("font-name") || key.equals("font-family"))
	{
		fontFamily = value;
	}
	else
	if (key.equals("font-size"))
	{
		// Converts user units to points, so 16 becomes 12; a non-numeric value throws
		// NumberFormatException.
		Double dbl = new Double(value);
		int intSize = (int)Math.rint(dbl.doubleValue()/scale2);		
		fontSize = new Integer(intSize);
	}
	else
	if (key.equals("font-style"))
	{
		// Only the values italic or bold turn a flag on; no value turns it off.
		if(value.equals("italic"))
			italic = Boolean.TRUE;
	}
	else
	if (key.equals("font-weight"))
	{
		if(value.equals("bold"))
			bold = Boolean.TRUE;
	}
	else
	if (key.equals("baseline-shift"))
	{
		// Format:  integer %
		if(value.endsWith("%"))
		{
			// Only percent values are read, so -50% gives -50; other forms are ignored.
			baselineShift = Integer.decode(value.substring(0, value.length() -1));

		}
	}
    else
    if (key.equals("visibility"))
    {
        // The value is not read: any visibility, pointer-events or onclick attribute marks the
        // text hidden.
        hidden = true;
    }
    else
    if (key.equals("pointer-events"))
    {
        hidden = true;
    }
    else
    if (key.equals("onclick"))
    {
        hidden = true;
    }
}

/**
 * The matrix is multiplied by scale*scale2 and rounded to three places. The translation becomes
 * (position + transform translation) * scale, after the position is moved by the shift percent of
 * the size in user units plus pointSizeFor. The signs of a, d, b and c pick the axis and
 * direction; upright text at y 100, size 12, shift 50% gives 100 - 8 - 7 = 85.
 */
protected AffineTransform adjustTransform(AffineTransform t, double x, double y)
{
	// Scales the matrix part of the transform and moves the origin onto the text baseline
	
	double s =  scale*scale2; 
	int	places = 3;
	
	double a = SvgMarkupConverter.round(t.getScaleX()*s, places);
	double b = SvgMarkupConverter.round(t.getShearY()*s, places);
	double c = SvgMarkupConverter.round(t.getShearX()*s, places);
	double d = SvgMarkupConverter.round(t.getScaleY()*s, places);
	// Matrices that fit no case below keep these raw values, without scale or translation.
	double tx = x;
	double ty = y;
	
	if (fontSize == null)
	{
		// No font size: keep the origin at the given point
		tx = (x + t.getTranslateX())*scale;
		ty = (y + t.getTranslateY())*scale;
	}
	else
	if (a > 0 && d > 0)
	{
		double baseline = y - fontSize.doubleValue()*scale2*baselineShift.doubleValue()/100.0 - pointSizeFor(fontSize);
		tx = (x + t.getTranslateX())*scale;
		ty = (baseline + t.getTranslateY())*scale;
	}
	else
	if (a < 0 && d < 0)
	{
		// Rotated by 180 degrees
		double baseline = y + fontSize.doubleValue()*scale2*baselineShift.doubleValue()/100.0 + pointSizeFor(fontSize);
		tx = (x + t.getTranslateX())*scale;
		ty = (baseline + t.getTranslateY())*scale;

	}
	else
	if (c < 0 && b > 0)
	{
		// Rotated by a positive quarter turn
		double baseline = x + fontSize.doubleValue()*scale2*baselineShift.doubleValue()/100.0 + pointSizeFor(fontSize);
		tx = (baseline + t.getTranslateX())*scale;
		ty = (y + t.getTranslateY())*scale;
	}
	else
	if (c > 0 && b < 0)
	{
		// Rotated by a negative quarter turn
		double  baseline = x - fontSize.doubleValue()*scale2*baselineShift.doubleValue()/100.0 - pointSizeFor(fontSize);
		tx = (baseline + t.getTranslateX())*scale;
		ty = (y + t.getTranslateY())*scale;

	}
	
	t = new AffineTransform(a, b, c, d, tx, ty);	
	
	return t;	
}

}
