/*
 * Turns an SVG rect, circle, ellipse, line, polyline, polygon or path element into a markup shape
 * with stroke, fill and fill mode. After the base constructor has applied inherited, style and
 * class values, the element's own attributes are applied, the fill mode is settled, the shape is
 * built by element name and the hyperlink is attached. Rectangles and circles reuse a standard
 * unit shape placed by an AffineTransform, while lines, point lists and paths have their
 * coordinates multiplied by the shared scale. Parse failures in the rect, circle and line builders
 * produce a null shape rather than an exception.
 */
package com.alvozo.coreserver.svg;

import com.alvozo.markup.LineCap;
import com.alvozo.markup.MarkupElement;
import com.alvozo.markup.MarkupShape;
import com.alvozo.markup.PolylineMarkup;
import com.alvozo.markup.SketchShape;
import com.alvozo.markup.StandardShapes;
import com.alvozo.util.ColorUtil;
import com.alvozo.util.GeneralPathDouble;
import com.alvozo.util.Measurement;
import com.alvozo.util.Point2DDouble;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

import org.apache.batik.parser.AWTPathProducer;
import org.apache.batik.parser.AWTPolylineProducer;
import org.apache.batik.parser.PathHandler;
import org.apache.batik.parser.PathParser;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;
import org.jdom.Attribute;
import org.jdom.Element;

public class SvgShapeParser  extends SvgElementParser {

		/**
		 * Holds the geometry of the current element. createRect and createCircle set a standard
		 * unit shape here, and parsePoints sets the parsed polyline.
		 */
		Shape shape2;

		//attributes
		Color stroke, fill;
		/**
		 * fillMode ends up as 0, 1 or 2, as chosen by applyAttribute and updateFillMode.
		 */
		int lineStyle, fillMode;
		/**
		 * Stays null unless a stroke-width value was applied.
		 */
		Measurement strokeMeasurement;
		float strokePoints;
		String shapeName;
		
		/**
		 * Becomes true once a fill-opacity value is applied, or when updateFillMode defaults a
		 * filled shape.
		 */
		boolean hasFillOpacity;
		

	public SvgShapeParser(Element element, Element parentElement, Element linkedElement, 
		        Element inheritedStyle) {
		super(element, parentElement, linkedElement, inheritedStyle);
		
		// The element's own listed attributes are applied after the inherited, style and class
		// values from the super constructor, so they override those.
		applyAttributes(element);
		// This must follow every attribute pass so that it sees the final fill and fill-opacity
		// state.
		updateFillMode();
		
		convertShape();
		// Runs after convertShape so that the shape already exists to receive the link.
		attachHyperlink();
	}
	
	
	protected void convertShape() {
		
		String name = element.getName();

		// Any other element name leaves shape null.
		if (name.equals("rect")) {
			shape = createRect(element);;
		} else if (name.equals("circle") || name.equals("ellipse")) {
			shape = createCircle(element);;
		} else if (name.equals("line") || name.equals("polyline") || name.equals("polygon")) {
			shape = createLine(element);;
		} else if (name.equals("path")) {
			shape = createPath(element);;
		}

		return;
	}
	
	private MarkupElement createRect(Element element) {
		
		shape2 = StandardShapes.rectangle;
		shapeName = "Rectangle";
		
		Attribute attr;
		double xPos, yPos, height, width;

		// x and y default to 0. A missing width or height makes getAttribute return null and the
		// call throw, and the catch turns that, or any bad number, into a null shape.
		try {
			attr = element.getAttribute("x");
			xPos = attr == null ? 0d : attr.getDoubleValue();
			attr = element.getAttribute("y");
			yPos = attr == null ? 0d : attr.getDoubleValue();
			attr = element.getAttribute("width");
			width = attr.getDoubleValue();
			attr = element.getAttribute("height");
			height = attr.getDoubleValue();

				transform = buildTransform(xPos, yPos, width, height);
		
				return new MarkupShape(shape2, stroke, lineStyle, strokeMeasurement, 
					fill, fillMode, transform, shapeName);
		} catch (Exception e) {
			return null;
		}
	}
	
	private MarkupElement createCircle(Element element) {

		shape2 = StandardShapes.circle;
		shapeName = "Circle";

		
		Attribute attr;
		double xPos, yPos;
		double rx = -1d;
		double ry = -1d;
		double r = -1d;

		Attribute xAttr = element.getAttribute("cx");
		Attribute yAttr = element.getAttribute("cy");

		attr = element.getAttribute("r");

		
		Attribute rxAttr = element.getAttribute("rx");
		Attribute ryAttr = element.getAttribute("ry");
		
		
		try {
			xPos = xAttr == null ? 0d : xAttr.getDoubleValue();
			yPos = yAttr == null ? 0d : yAttr.getDoubleValue();
			
			// r wins when present. Otherwise both rx and ry are required, and a missing one throws
			// into the catch. Example: cx=10, cy=20, r=5 gives corner (5,15) and size 10 by 10.
			if (attr != null) {
				r = attr.getDoubleValue();
				rx = r;
				ry = r;
			} else {
				r = rxAttr.getDoubleValue();
				rx = r;
				ry = ryAttr.getDoubleValue();
			}
		
			double corX = xPos-rx;
			double corY = yPos-ry;
			
			transform = buildTransform(corX , corY, rx*2, ry*2);
		
			
			return new MarkupShape(shape2, stroke, lineStyle, strokeMeasurement, 
					fill, fillMode, transform, shapeName);
			
		} catch (Exception e) {
			return null;
		}
	}
	
	
	
	private MarkupElement createLine(Element element) {
		
		LineCap label = new LineCap();
		
		boolean isPolygon = false;
		String name = element.getName();
		// isPolygon is true only for polygon, so a polyline's point list is passed as not a
		// polygon.
		if (name.equals("polygon")) {
			isPolygon = true;
		}
		
		Attribute x1Atr, y1Atr, x2Atr, y2Atr, polyAtr;
		
		x1Atr = element.getAttribute("x1");
		y1Atr = element.getAttribute("y1");
		x2Atr = element.getAttribute("x2");
		y2Atr = element.getAttribute("y2");

		polyAtr = element.getAttribute("points");

		try {
			Point2D[] points;
			
			// A points attribute takes priority even on a line element. Missing endpoints default
			// to 0 before scaling, so x1=4 becomes 4*12.5 = 50.
			if (polyAtr == null) {
				double x1 = (x1Atr == null ? 0d : x1Atr.getDoubleValue())*scale;
				double y1 = (y1Atr == null ? 0d : y1Atr.getDoubleValue())*scale;
				double x2 = (x2Atr == null ? 0d : x2Atr.getDoubleValue())*scale;
				double y2 = (y2Atr == null ? 0d : y2Atr.getDoubleValue())*scale;
				Point2D[] ptList = {new Point2DDouble(x1, y1),
					                  new Point2DDouble(x2, y2)}; 
				points = ptList;
			} else {
				points = parsePoints(polyAtr.getValue());
			}
		
			// no need to transform given that points are scaled during processing
			
			return new PolylineMarkup(points, stroke, lineStyle, 
				strokeMeasurement, label, fill, fillMode, transform, isPolygon);
		} catch (Exception e) {
			return null;
		}
	}
	
	private MarkupElement createPath(Element element) {
		
		// There is no try here, so a missing d attribute or a parse error propagates out of the
		// constructor instead of producing null.
		Attribute attr = element.getAttribute("d");
		String path = attr.getValue();
		
		Shape shapePx = parsePath(path);
		
		
		return new SketchShape(shapePx, stroke, lineStyle, 
				strokeMeasurement, fill, fillMode, transform);
	}

	
	//-------------------------------------------
	//SHAPES
	
  /**
	  * Returns the scaled points of a Points string.
	  */
		private Point2D[] parsePoints(String pointValue) {
		
		Point2DDouble[] pointList;
			
		// Batik's PointsParser feeds the string to the producer, which builds an AWT shape that is
		// then stored in shape2.
		PointsParser polyParser = new PointsParser();
		PointsHandler polyHandler = new AWTPolylineProducer();
		polyParser.setPointsHandler(polyHandler);
		polyParser.parse(pointValue);
		polyHandler = polyParser.getPointsHandler();
		
		int counter = 0;
		
		if (polyHandler instanceof AWTPolylineProducer) {
			shape2 = ((AWTPolylineProducer)polyHandler).getShape();
		}
		
		PathIterator pointIter = shape2.getPathIterator(null);

		
		// The first pass only counts segments to size the array, and a fresh iterator is needed
		// for the second pass that reads them.
		while (!pointIter.isDone()) {
			pointIter.next();
			counter++;
		}
		pointList = new Point2DDouble[counter];
		
		pointIter = shape2.getPathIterator(null);  
		
		double[] coordsAll = new double[6];  //includes last point
		double[] coordsPt1 = new double[2]; 
		Point2D newPt;
		
		for (int j=0; j<counter; j++) {
			pointIter.currentSegment(coordsAll);
			
			// Only the first coordinate pair of each segment is taken and scaled. Example: "0,0
			// 4,2" yields (0,0) and (50,25).
			coordsPt1[0]= coordsAll[0] * scale;
			coordsPt1[1]= coordsAll[1] * scale;
			
			newPt = new Point2DDouble(coordsPt1[0], coordsPt1[1]);
			
			pointList[j]=(Point2DDouble)newPt;
			pointIter.next();
		}
		return pointList;
	}
	
	
	/**
	  * Returns a scaled shape from a Path string.
	  */
	private Shape parsePath(String pathValue) {
	
		// This local variable shadows the inherited shape field, which stays untouched here.
		java.awt.Shape shape = null;
		
		PathParser polyParser = new PathParser();
		PathHandler polyHandler = new AWTPathProducer();
		polyParser.setPathHandler(polyHandler);
		polyParser.parse(pathValue);
		polyHandler = polyParser.getPathHandler();
		
		int counter = 0;
		int segmentType;
		
		if (polyHandler instanceof AWTPathProducer) {
			
			shape = ((AWTPathProducer)polyHandler).getShape();		
		}
		
		PathIterator pathIter = shape.getPathIterator(null);
		int rule = pathIter.getWindingRule();
		
		
		while (!pathIter.isDone()) {
			pathIter.next();
			counter++;
		}
		
		// Keeps the source path's winding rule and uses the segment count as the initial capacity.
		GeneralPathDouble polyPath = new GeneralPathDouble(rule, counter);
		
		pathIter = shape.getPathIterator(null);
		double[] coords = new double[6];
		
		while (!pathIter.isDone())
    {
      segmentType = pathIter.currentSegment (coords);
      
      // All six slots are scaled, including those a segment type leaves unused. Example: "M1 2 L3
      // 4" becomes moveTo(12.5,25) followed by lineTo(37.5,50).
      for (int i=0; i < coords.length; i++) {
      	coords[i] = coords[i] * scale;
      }
     
      switch (segmentType) {
    		case PathIterator.SEG_CLOSE: polyPath.closePath();
      	break;
    		case PathIterator.SEG_CUBICTO: polyPath.curveTo(coords); 
    		break;
    		case PathIterator.SEG_LINETO: polyPath.lineTo(coords[0], coords[1]);  
    		break;
    		case PathIterator.SEG_MOVETO: polyPath.moveTo(coords[0], coords[1]);
    		break;
    		case PathIterator.SEG_QUADTO: polyPath.quadTo(coords);
    	}
      pathIter.next();
      
    }//end while loop
    
    
    return polyPath;
	}




	private void updateFillMode() {
		
		
		// With a fill but no fill-opacity seen, the mode becomes 1. With neither, it becomes 0.
		// When fill-opacity was seen, the mode it set is kept.
		if (fill != null && !hasFillOpacity ) {
			//set opaque fill by default
			fillMode = 1;
			hasFillOpacity = true;
		}
		
		if (! hasFillOpacity) {
			fillMode = 0;
		}
	}

	/**
	 * Builds a transform that scales a unit shape to the given size
	 * and moves it to the given position.
	 */
	private AffineTransform buildTransform(double xBase, double yBase,
			double width, double height) {
		
		AffineTransform transform = new AffineTransform();
		
		
		// Scaling is applied first, so both translations that follow are in unit-shape space: a
		// unit coordinate u maps to (u + 0.5)*width*scale + xBase*scale.
		double sx = width * scale;
		double sy = height * scale;
		
		transform.scale(sx, sy);
		
		double revTx = 0.5;   
		double revTy = 0.5;
		
		// Example: xBase=10, width=20 gives 125 for u=-0.5 and 375 for u=0.5. A zero width or
		// height yields an infinite or NaN offset rather than an exception.
		transform.translate(revTx, revTy);
		
		//position relative to the scaled size
		transform.translate(xBase / width, yBase / height);

		return transform;

	}
	

	/**
	 * Called from the superclass constructor before any attribute pass, so the fill-opacity flag
	 * starts out false for every element.
	 */
	protected void initDefaults() {
  		hasFillOpacity = false;
  }
  
  
	protected String[] getAttributeNames() {
	    
			// Only these names are read from element and inherited attributes. Style text can
			// still send other names to applyAttribute, which ignores them.
			String [] data = {"stroke", "stroke-width", "fill", 
					"fill-opacity","transform"};
			
			return data;
		}
	
	protected void applyAttribute(String attrName, String attrValue) {
		
   if (attrName.equals("stroke")) {
			stroke = ColorUtil.parseColor(attrValue);
			
		} else if (attrName.equals("stroke-width")) {
			// A non-numeric value throws NumberFormatException, which nothing here catches.
			// Example: "2" gives 2/72, about 0.028 inches.
			strokePoints = Float.parseFloat(attrValue);
			strokeMeasurement = new Measurement(
					(strokePoints/72f),  //inches
					1);
		} else if (attrName.equals("fill")) {
			fill = ColorUtil.parseColor(attrValue);
		} else if (attrName.equals("fill-opacity")) {       
  		hasFillOpacity = true;
		  double fOpacity = Double.parseDouble(attrValue);
		  
		  // Example: 0 gives 0, 0.3 gives 2 and 0.8 gives 1. Negative values also fall through to
		  // 1.
		  if (fOpacity == 0) {
		  		fillMode = 0;
		  } else if (fOpacity > 0 && fOpacity <= 0.5) {
		  		fillMode = 2;
		  } else {
		  	  fillMode = 1;
		  }
		}
	}
}
