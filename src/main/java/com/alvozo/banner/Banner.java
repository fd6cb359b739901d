/*
 * Holds one text banner placed at one of fourteen position codes relative to a page area, and
 * paints it with Java2D. Banners are built from string settings keyed Banner.<tag>.<Setting> by
 * loadBanners, createBanner and readSettings, which turn the values into a map keyed by
 * BannerProperty. The static helpers walk every key from ColumnIndex.createAll, fetch the banner
 * stored under it as a view property, and then paint, measure or reset it. paint first resolves
 * [$Token] placeholders through resolveText and caches the result in cachedText. It then draws the
 * text either scaled to fit the area or at a fixed point size, and records its model-space bounds
 * once. refreshBanners, resetBounds and clearForcedText clear those caches so the next paint
 * recomputes them.
 */
package com.alvozo.banner;

import com.alvozo.client.PrintSettings;
import com.alvozo.cache2.Attributed;
import com.alvozo.cache2.Document2;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.PageList;
import com.alvozo.cache2.Painter;
import com.alvozo.cache2.ViewOption;
import com.alvozo.util.ColorUtil;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class Banner implements Serializable {

	/**
	 * Position codes 0 to 13 are kept in location. TOP_, BOTTOM_ and DIAGONAL_ codes fall inside
	 * the area rectangle, while ABOVE_ and BELOW_ codes sit just outside it, as computeTransform
	 * and computeOrigin show.
	 */
	public static final int TOP_LEFT = 0;	
	public static final int TOP_CENTER = 1;
	public static final int TOP_RIGHT = 2;
	public static final int DIAGONAL_UP = 3;
	public static final int DIAGONAL_DOWN = 4;
	public static final int BOTTOM_LEFT = 5;
	public static final int BOTTOM_CENTER = 6;
	public static final int BOTTOM_RIGHT = 7;
	public static final int ABOVE_LEFT = 8;
	public static final int ABOVE_CENTER = 9;
	public static final int ABOVE_RIGHT = 10;
	public static final int BELOW_LEFT = 11;
	public static final int BELOW_CENTER = 12;
	public static final int BELOW_RIGHT = 13;

	/**
	 * Equals the number of position codes declared above, 0 through 13.
	 */
	public static final int POSITION_COUNT = 14;
	/**
	 * Size 100 matches the size readSettings gives named fonts; in fit-to-area mode
	 * computeTransform rescales the text, so this size is scaled away.
	 */
	static Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 100);
	/**
	 * Result holder for unionBounds; each call replaces it with a new rectangle.
	 */
	private static Rectangle2D unionBounds = new Rectangle2DDouble();

    /**
     * SimpleDateFormat patterns shared by every banner and changed only through setFormats.
     */
    private static String datePattern = "MMM d, yyyy";
    private static String timePattern = "hh:mm:ss z";

	int location;								// Banner location, chosen from enumerated position list.	
	String text;								// Banner text.
	/**
	 * Text after [$Token] substitution; null means resolveText must rebuild it on the next paint.
	 */
	String cachedText;
	Map properties;							// Property settings.
	/**
	 * Painted text box in model coordinates; an empty rectangle means not yet measured, and paint
	 * fills it in on the first paint that records bounds.
	 */
	Rectangle2D bounds;
	/**
	 * creationDate feeds on-screen [$Date] and [$Time] values and refreshDate the printed ones;
	 * refreshBanners renews only refreshDate.
	 */
	Date creationDate;
	Date refreshDate;

	/**
	 * Defaults are copied first and props second, so a key present in both takes the props value;
	 * props must be non-null because HashMap.putAll rejects null, while defaults may be null.
	 */
	public Banner(int location, String text, Map props, Map defaults, Rectangle2D bounds) {
		this.location = location;
		this.text = text;
		properties = new HashMap();
		this.bounds = bounds;
		creationDate = new Date();
		refreshDate = new Date();
		
		if (defaults != null)
			properties.putAll(defaults);
		properties.putAll(props);
	}

	/**
	 * Leaves every field null or zero; properties and bounds must be set before getProperty or
	 * paint is used.
	 */
	public Banner() {
	}

	public Rectangle2D getBounds2() {
		return bounds;
	}

	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	/**
	 * Returns true when any banner in the view uses an ABOVE_ or BELOW_ position, which
	 * computeTransform places outside the area rectangle; empty keys and other positions leave the
	 * result false.
	 */
	public static boolean hasOutsideBanners(DocumentView view) {
		boolean found = false;
		Vector keys = ColumnIndex.createAll();

		for (Iterator b = keys.iterator(); b.hasNext();) {
			ColumnIndex k = (ColumnIndex) b.next();
			Banner banner = (Banner) view.getProperty(k);

			if (banner != null) {
				switch (banner.getLocation()) {
				case ABOVE_LEFT:
				case ABOVE_CENTER:
				case ABOVE_RIGHT:
				case BELOW_LEFT:
				case BELOW_CENTER:
				case BELOW_RIGHT:
					found = true;

					continue;

				default:
					continue;
				}
			}
		}

		return found;
	}

	/*
	 * Resets the cached bounds of every banner in the view.
	 */
	public static void resetBounds(DocumentView view) {
		Vector keys = ColumnIndex.createAll();

		for (Iterator b = keys.iterator(); b.hasNext();) {
			ColumnIndex k = (ColumnIndex) b.next();
			Banner banner = (Banner) view.getProperty(k);

			if (banner != null) {
				// A fresh empty rectangle makes the next paint measure and store new bounds.
				banner.bounds = new Rectangle2DDouble();
			}
		}
	}

	/*
	 * Forced banners may have tokens that need to be reevaluated, e.g. date
	 * changes.
	 */
	public static void clearForcedText(DocumentView view) {
		Vector keys = ColumnIndex.createAll();

		for (Iterator b = keys.iterator(); b.hasNext();) {
			ColumnIndex k = (ColumnIndex) b.next();
			Banner banner = (Banner) view.getProperty(k);

			// isForceView reads the SYSTEM property, which createBanner sets for every
			// settings-built banner, so those are the ones whose cached text is dropped.
			if (banner != null && banner.isForceView()) {
				banner.cachedText = null;
			}
		}
	}

	/*
	 * *Important* returned Rectangle2D must never be modified. It is in model
	 * coordinates.
	 */
	public static Rectangle2D unionBounds(DocumentView view) {
		// A new rectangle is made on each call, so a rectangle handed out earlier keeps its
		// values. The first banner's bounds seed it, because a union with an empty rectangle at
		// the origin would stretch the result to include 0,0.
		unionBounds = new Rectangle2D.Float();

		Vector keys = ColumnIndex.createAll();

		for (Iterator b = keys.iterator(); b.hasNext();) {
			ColumnIndex k = (ColumnIndex) b.next();
			Banner banner = (Banner) view.getProperty(k);

			if (banner != null) {
				if (unionBounds.isEmpty()) {
					unionBounds.setRect(banner.getBounds2());
				} else {
					unionBounds.union(unionBounds, banner.getBounds2(),
							unionBounds);
				}
			}
		}

		return unionBounds;
	}

	/**
	 * Applies to all banners at once, but text already cached keeps the old format until
	 * refreshBanners or clearForcedText clears it.
	 */
	public static void setFormats(String date, String time) 
    {
        datePattern = date;
        timePattern = time;
    }

	public int getLocation() {
		return location;
	}

	public String getText() {
		return text;
	}

	/**
	 * SIZE is a fraction of the inset area width; without it diagonal banners use 0.8 and the
	 * others 0.3. For example, a top banner in a 900-unit-wide inset area becomes 0.3 × 900 = 270
	 * units wide, while diagonal banners pass the value through computeFontScale instead.
	 */
	public float getScale() {
		return ((Float) getProperty(BannerProperty.SIZE,
				new Float((location == DIAGONAL_UP) || (location == DIAGONAL_DOWN) ? .8 : .3))).floatValue();
	}

	/*
	 * Return fontsize if specified, 0 if it was not.
	 */
	public int getFontSize() {
		// POINT_SIZE comes from a Size setting with a pt suffix, such as 24pt; any nonzero value
		// sends paint into the fixed-size branch.
		return ((Integer) getProperty(BannerProperty.POINT_SIZE,
				new Integer(0))).intValue();
	}

	public boolean hasFontSize() {
		if (getFontSize() == 0) {
			return false;
		}

		return true;
	}

	/**
	 * Defaults to gray; paint combines it with ALPHA, or replaces it with black for bilevel
	 * printing.
	 */
	public Color getColor() {
		return (Color) getProperty(BannerProperty.COLOR, Color.gray);
	}

	/**
	 * Reads the SYSTEM property, not FORCEVIEW; createBanner sets SYSTEM to true.
	 */
	public boolean isForceView() {
		return ((Boolean) getProperty(BannerProperty.SYSTEM,
				Boolean.FALSE)).booleanValue();
	}

	/**
	 * The key is built from location alone.
	 */
	public ColumnIndex toKey() {
		return new ColumnIndex(location);
	}

	/*
	 * Reevaluate time/date and reset bounds cache.
	 */
	public static void refreshBanners(DocumentView view) {
		Vector keys = ColumnIndex.createAll();

		for (Iterator b = keys.iterator(); b.hasNext();) {
			ColumnIndex k = (ColumnIndex) b.next();
			Banner banner = (Banner) view.getProperty(k);

			if (banner != null) {
				// Only refreshDate is renewed, so printed [$Date] and [$Time] values move forward
				// while on-screen ones keep creationDate.
				banner.refreshDate = new Date();
				banner.cachedText = null;
				banner.bounds = new Rectangle2DDouble();
			}
		}
	}

	/**
	 * Only banners with an explicit point size count; ratio-sized banners report 0, so with none
	 * the result is 0.
	 */
	public static int maxAboveFontSize(DocumentView view) {
		int maxSize = 0;
		Vector keys = ColumnIndex.createAll();

		for (Iterator b = keys.iterator(); b.hasNext();) {
			ColumnIndex k = (ColumnIndex) b.next();
			Banner banner = (Banner) view.getProperty(k);

			if (banner != null) {
				if ((banner.getLocation() == ABOVE_LEFT) ||
						(banner.getLocation() == ABOVE_CENTER) || 
						(banner.getLocation() == ABOVE_RIGHT)) {
					if (maxSize < banner.getFontSize()) {
						maxSize = banner.getFontSize();
					}
				}
			}
		}

		return maxSize;
	}

	/**
	 * Unlike maxAboveFontSize, the largest below size is padded by 20 percent and rounded, e.g. 20
	 * gives 24 and 15 gives 18.
	 */
	public static int maxBelowFontSize(DocumentView view) {
		int maxSize = 0;
		Vector keys = ColumnIndex.createAll();

		for (Iterator b = keys.iterator(); b.hasNext();) {
			ColumnIndex k = (ColumnIndex) b.next();
			Banner banner = (Banner) view.getProperty(k);

			if (banner != null) {
				if ((banner.getLocation() == BELOW_LEFT) ||
						(banner.getLocation() == BELOW_CENTER) ||
						(banner.getLocation() == BELOW_RIGHT)) {
					if (maxSize < banner.getFontSize()) {
						maxSize = banner.getFontSize();
					}
				}
			}
		}

		return (int) Math.rint(maxSize * 1.2);
	}

	/**
	 * With the BANNERS view option on, which is its default, every banner paints. With it off, a
	 * banner paints only if FORCEPRINT (printing) or FORCEVIEW (screen) is true, and each falls
	 * back to the SYSTEM flag. Settings-built banners therefore still paint unless their
	 * ForcePrint or ForceView setting holds something other than true.
	 */
	public static void paintAll(Graphics2D g, Rectangle2D area, DocumentView view, boolean printing)
	{
		Rectangle2D r = area;
		Vector keys = ColumnIndex.createAll();
		
		for (Iterator b = keys.iterator(); b.hasNext();) 
		{
			ColumnIndex k = (ColumnIndex) b.next();
			Banner banner = (Banner) view.getProperty(k);

			if (banner != null) 
			{
				boolean paint = false;
				
                boolean system = ((Boolean) banner.getProperty(BannerProperty.SYSTEM, Boolean.FALSE)).booleanValue();
                
                boolean enabled = ViewOption.getBooleanOption(view,ViewOption.BANNERS,true);
                
                if(printing)
                {
                     paint =    ((Boolean) banner.getProperty(BannerProperty.FORCEPRINT, new Boolean(system))).booleanValue();
                     if(enabled) paint = true;   
                }
                else
                {
                    paint =     ((Boolean) banner.getProperty(BannerProperty.FORCEVIEW, new Boolean(system))).booleanValue();
                    if(enabled) paint = true;
                }
                
                if(paint)
                {
                    banner.paint(g,r,view, printing);
                }
			}
		}
	}
	
	/*
	 * Draws the banner text into the given area and records its bounds in
	 * model coordinates when they are not yet known.
	 */
	public void paint(Graphics2D g, Rectangle2D area, DocumentView view, boolean printing) 
	{
		// Saved so the transform applied for this banner can be undone at the end; both drawing
		// branches change g's transform.
		AffineTransform tt = g.getTransform();
		String realText = resolveText(text, view, printing);
		

		Vector lines = new Vector();
		// Splitting on \n and \r drops empty lines, so A\n\nB draws two lines. Text that resolves
		// to nothing returns here, before the graphics state is touched.
		StringTokenizer st = new StringTokenizer(realText, "\n\r");

		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			lines.add(tok);
		}

		if (lines.size() == 0) {
			return;
		}

		// system here holds SCREENRELATIVE: when true, the banner is placed in the component's
		// pixel rectangle and its bounds are never recorded.
		boolean system = ((Boolean) getProperty(BannerProperty.SCREENRELATIVE, Boolean.FALSE)).booleanValue();
		Rectangle2D bbox = null;

		if (system) {
			bbox = new Rectangle(0, 0, view.getComponent().getWidth(), view.getComponent().getHeight());
		} else {
			// Otherwise the model-space area is mapped through the view transform, giving its
			// integer device-space bounding box.
			bbox = view.getTransform().createTransformedShape(area).getBounds();
		}

		// Hints are saved here and restored at the end so the quality settings below do not carry
		// over to later drawing on g.
		RenderingHints rh = g.getRenderingHints();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				   RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
               RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);

		// A point size keeps the configured font face and style but replaces its size; the
		// fixed-size branch below sets the font again.
		if (this.hasFontSize()) {
			Font f = (Font) getProperty(BannerProperty.FONT, DEFAULT_FONT);
			g.setFont(new Font(f.getName(), f.getStyle(), getFontSize()));
		} else {
			g.setFont((Font) getProperty(BannerProperty.FONT, DEFAULT_FONT));
		}

		float scale = getScale();
		Color color = this.getColor();

		// A new PrintSettings object supplies the bilevel and outline options on each paint.
		PrintSettings ps = new PrintSettings();

		if (printing && ps.isBilevel()) 
		{
			color = Color.black;
		}

		// Outlines are drawn only when printing through a Painter view with outline banners
		// enabled; they use the opaque color, while all other painting applies ALPHA.
		boolean designOutline = (view instanceof Painter)
						&& printing && ps.isOutlineBanner();

		if (designOutline) {
			g.setColor(color);
		} else {
			// ALPHA defaults to 0.5, giving (int)(0.5 × 255) = 127; a Transparency setting of 40
			// becomes 0.4 and an alpha of 102.
			float alpha = ((Float) getProperty(BannerProperty.ALPHA,
							new Float(.5))).floatValue();
			g.setColor(new Color(color.getRed(), color.getGreen(),
					  color.getBlue(), (int) (alpha * 255)));
		}

		// 1. Determine the bounds of the text.
		Rectangle2D bounds[] = new Rectangle2D[lines.size()];

		for (int i = 0; i < bounds.length; i++) {
			String val = (String) lines.elementAt(i);

			// Visual bounds are measured in font units with the baseline at y 0, so getMinY is
			// negative for glyphs above the baseline.
			GlyphVector v = g.getFont().createGlyphVector(g.getFontRenderContext(), val);
			bounds[i] = v.getVisualBounds();
		}

		// 2. Compute composite bounds.
		double height = 0D;
		double max_width = 0D;

		for (int m = 0; m < bounds.length; m++) {
			height += bounds[m].getHeight();

			if (bounds[m].getWidth() > max_width) {
				max_width = bounds[m].getWidth();
			}
		}

		// 3. Calculate transform to apply text.
		if (!hasFontSize()) {
			// In fit mode computeTransform maps the W by H text block into bbox, so the drawing
			// coordinates below are in font units.
			g.transform(computeTransform(max_width, height, scale,
						  location, bbox));

			// 3.  Determine justification.
			int justify = 0;			// -1=left, 0=center, 1=right
			int vjustify = 0;			// -1=up, 0=center, 1=down
			// ABOVE_ and BELOW_ positions share the horizontal alignment of the matching TOP_ and
			// BOTTOM_ ones; diagonal text is centred.
			switch (location) {
			case TOP_LEFT:
			case ABOVE_LEFT:
				justify = -1;
				vjustify = -1;
				break;

			case TOP_CENTER:
			case ABOVE_CENTER:
				justify = 0;
				vjustify = -1;
				break;

			case TOP_RIGHT:
			case ABOVE_RIGHT:
				justify = 1;
				vjustify = -1;
				break;

			case DIAGONAL_UP:
			case DIAGONAL_DOWN:
				justify = 0;
				vjustify = 0;
				break;

			case BOTTOM_LEFT:
			case BELOW_LEFT:
				justify = -1;
				vjustify = 1;
				break;

			case BOTTOM_CENTER:
			case BELOW_CENTER:
				justify = 0;
				vjustify = 1;
				break;

			case BOTTOM_RIGHT:
			case BELOW_RIGHT:
				justify = 1;
				vjustify = 1;
				break;
			}

			// 4. Add justification to the transform.
			double x = 0.0;
			double y = 0.0;

			// Starting at minus the first line's minY puts that line's visual top at y 0, the top
			// edge of the block that computeTransform positioned.
			y = -bounds[0].getMinY();

			for (int m = 0; m < bounds.length; m++) {
				switch (justify) {
				case 1:
					x = max_width - bounds[m].getMaxX();

					break;

				case -1:
					x = -bounds[m].getMinX();

					break;

				case 0:
					// Centering offsets the line by half the spare width and removes the glyph's
					// left bearing. For example, a max width of 200, a line width of 120 and a
					// minX of 2 give x = 40 - 2 = 38.
					x = ((max_width - bounds[m].getWidth()) / 2)
							- bounds[m].getMinX();

					break;
				}

				if (designOutline) {
					// The translation is undone right after drawing so the next line's offsets
					// apply from the same origin.
					g.translate(x, y);

					Stroke s = g.getStroke();
					g.setStroke(new BasicStroke(ps.getOutlineBannerWeight()));

					GlyphVector bannerPath = g.getFont().createGlyphVector(g
								.getFontRenderContext(), (String) lines
								.elementAt(m));
					g.draw(bannerPath.getOutline());
					g.setStroke(s);
					g.translate(-1 * x, -1 * y);
				} else {
					g.drawString((String) lines.elementAt(m), (float) x,
							(float) y);
				}

				y += bounds[m].getHeight();
			}

			AffineTransform at = g.getTransform();
			// The box is mapped to device space by the current transform and then back to model
			// space below, so the stored bounds follow the rotation and scaling.
			Rectangle2D textbox = new Rectangle2DDouble(x, 0, max_width,
					height);
			Rectangle2D uxbox = at.createTransformedShape(textbox)
					.getBounds2D();

			if (!system) {
				try {
					// The inverse is only attempted when the view transform's determinant is
					// nonzero.
					if (view.getTransform().getDeterminant() != 0) {
						textbox = view.getTransform().createInverse()
								.createTransformedShape(uxbox).getBounds2D();
					}
				} catch (NoninvertibleTransformException ex) {
				}

				// Bounds are stored only when empty, so they are measured once until resetBounds
				// or refreshBanners clears them.
				if (getBounds2().isEmpty()) {
					setBounds(textbox);
				}
			}
		} 
        else 
        {
			Font f = (Font) getProperty(BannerProperty.FONT, DEFAULT_FONT);
			g.setFont(new Font(f.getName(), f.getStyle(), getFontSize()));

			// Divides by the x scale of g's current transform and multiplies by that of the saved
			// tt. When the banner is not screen-relative, the result, truncated to int, becomes
			// the font size.
			double fontSize = getFontSize()
					/ Utility.calculateTransformScaleX(g.getTransform())
					* Utility.calculateTransformScaleX(tt);

			if (!system) {
				g.setFont(new Font(f.getName(), f.getStyle(), (int) fontSize));
			}

			FontMetrics curMetrics = g.getFontMetrics();

			// Here the whole resolved text is measured and drawn as a single string, not as the
			// split lines. The origin uses the rounded line height and full width; for DIAGONAL_
			// positions it is relative to the bbox centre set by the translate below.
			Dimension origin = computeOrigin(getLocation(), bbox,
					(int) Math.rint(curMetrics.getHeight()),
					(int) Math.rint(curMetrics.stringWidth(realText)));

			// Diagonal text is rotated 45 degrees about the bbox centre: counter-clockwise on
			// screen for DIAGONAL_UP and clockwise for DIAGONAL_DOWN.
			if (location == DIAGONAL_UP) {
				g.translate(bbox.getWidth() / 2.0 + bbox.getMinX(),bbox.getHeight() / 2.0 + bbox.getMinY());
				g.rotate(-Math.PI / 4.0);
			}

			if (location == DIAGONAL_DOWN) {
				g.translate(bbox.getWidth() / 2.0 + bbox.getMinX(),bbox.getHeight() / 2.0 + bbox.getMinY());
				g.rotate(Math.PI / 4.0);
			}
			GlyphVector bannerPath = g.getFont().createGlyphVector(g.getFontRenderContext(), realText);
			Rectangle2D b = bannerPath.getVisualBounds();

			if (designOutline) {
				Stroke s = g.getStroke();
				g.setStroke(new BasicStroke(ps.getOutlineBannerWeight()));
				// Subtracting the descent lifts the baseline so descenders stay above the origin's
				// y.
				g.translate(origin.width, origin.height - curMetrics.getDescent());
				g.draw(bannerPath.getOutline());
				g.setStroke(s);
			} 
            else 
            {
				g.drawString(realText, origin.width, origin.height- curMetrics.getDescent());
			}

			// Bounds combine the drawn origin, the metrics string width, and the glyph vector's
			// visual top and height relative to the baseline.
			Rectangle2DDouble textBounds = new Rectangle2DDouble(origin.getWidth(), origin.getHeight() - curMetrics.getDescent() + b.getY(), curMetrics.stringWidth(realText), b.getHeight());

			// Diagonal and screen-relative banners never record bounds in this branch.
			if ((!system) && getBounds2().isEmpty() && (location != DIAGONAL_UP)
					&& (location != DIAGONAL_DOWN)) {
				try {
					setBounds(view.getTransform().createInverse()
							.createTransformedShape(textBounds).getBounds());
				} catch (NoninvertibleTransformException ex) {
				}
			}
		}

		// Restores the transform and hints saved at the start; without this, every later drawing
		// on g would inherit the banner's scaling and rotation.
		g.setTransform(tt);
		g.setRenderingHints(rh);
	}

	/**
	 * Uses containsKey, so a key stored with a null value returns null rather than the default.
	 */
	public Object getProperty(BannerProperty key, Object defaultVal) {
		if (properties.containsKey(key)) {
			return properties.get(key);
		} else {
			return defaultVal;
		}
	}

	/*
	 * Create a transformed, properly scaled, rotated, and translated
	 * coordinate system. Text will be drawn using the resulting
	 * transform.
	 */
	AffineTransform computeTransform(double W, double H, double scale,
			int location, Rectangle2D r) {
		// The area is r inset by 5 percent on each side. x is the target text width and y the
		// matching height for the W:H aspect. For example, r of 1000 by 800 at 0,0 gives an area
		// of 50,40,900,720, and scale 0.3 with a 200 by 50 block gives x 270 and y 67.5.
		AffineTransform at = new AffineTransform();
		Rectangle2D area = new Rectangle2DDouble(r.getMinX()
				+ (r.getWidth() * .05), r.getMinY() + (r.getHeight() * .05),
				r.getWidth() * .9, r.getHeight() * .9);

		double x = scale * area.getWidth();
		double y = x / W * H;

		switch (location) {
		case TOP_LEFT:
			at.translate(area.getMinX(), area.getMinY());
			at.scale(scale * area.getWidth() / W, scale * area.getWidth() / W);

			break;

		case TOP_CENTER:
			// With those numbers TOP_CENTER translates to (500 - 135, 40) = (365, 40) and scales
			// by 270 / 200 = 1.35.
			at.translate((area.getCenterX() - (x / 2)), area.getMinY());
			at.scale(scale * area.getWidth() / W, scale * area.getWidth() / W);

			break;

		case TOP_RIGHT:
			at.translate(area.getMaxX() - x, area.getMinY());
			at.scale(scale * area.getWidth() / W, scale * area.getWidth() / W);

			break;

		case DIAGONAL_UP:
			at.translate(area.getCenterX(), area.getCenterY());
			// The rotation angle follows the area's diagonal rather than a fixed 45 degrees. The
			// translate then centres on the area centre a block fontScale × scale units high and
			// that times W/H wide.
			at.rotate(-Math.atan2(area.getHeight(), area.getWidth()));

			// Scale maximally by w/h ratio.
			double fontScale = computeFontScale(area, H, W);
			at.translate(-(fontScale * scale * W / H) / 2, -(fontScale * scale)
					/ 2);
			at.scale((fontScale * scale) / H, (fontScale * scale) / H);

			break;

		case DIAGONAL_DOWN:
			at.translate(area.getCenterX(), area.getCenterY());
			at.rotate(Math.atan2(area.getHeight(), area.getWidth()));

			// Scale maximally by w/h ratio.
			fontScale = computeFontScale(area, H, W);
			at.translate(-(fontScale * scale * W / H) / 2, -(fontScale * scale)
					/ 2);
			at.scale((fontScale * scale) / H, (fontScale * scale) / H);

			break;

		case BOTTOM_LEFT:
			at.translate(area.getMinX(), area.getMaxY() - y);
			at.scale(scale * area.getWidth() / W, scale * area.getWidth() / W);

			break;

		case BOTTOM_CENTER:
			at.translate((area.getCenterX() - (x / 2)),
					area.getMaxY() - y);
			at.scale(scale * area.getWidth() / W, scale * area.getWidth() / W);

			break;

		case BOTTOM_RIGHT:
			at.translate(area.getMaxX() - x, area.getMaxY()
					- y);
			at.scale(scale * area.getWidth() / W, scale * area.getWidth() / W);

			break;

		case ABOVE_LEFT:
			// ABOVE_ positions end at r's top edge, outside the inset, and BELOW_ positions start
			// at r's bottom edge.
			at.translate(area.getMinX(), r.getMinY() - y);
			at.scale(scale * area.getWidth() / W, scale * area.getWidth() / W);

			break;

		case ABOVE_CENTER:
			at.translate((area.getCenterX() - (x / 2)), r.getMinY()
					- y);
			at.scale(scale * area.getWidth() / W, scale * area.getWidth() / W);

			break;

		case ABOVE_RIGHT:
			at.translate(area.getMaxX() - x, r.getMinY() - y);
			at.scale(scale * area.getWidth() / W, scale * area.getWidth() / W);

			break;

		case BELOW_LEFT:
			at.translate(area.getMinX(), r.getMaxY());
			at.scale(scale * area.getWidth() / W, scale * area.getWidth() / W);

			break;

		case BELOW_CENTER:
			at.translate((area.getCenterX() - (x / 2)), r.getMaxY());
			at.scale(scale * area.getWidth() / W, scale * area.getWidth() / W);

			break;

		case BELOW_RIGHT:
			at.translate(area.getMaxX() - x, r.getMaxY());
			at.scale(scale * area.getWidth() / W, scale * area.getWidth() / W);

			break;
		}

		return at;
	}

	/**
	 * Returns the block height that lets a W:H block laid along the diagonal fit the area. For
	 * example, a 900 by 720 area with W/H 4 gives sqrt(900² + 720²) × 720 / (900 + 4 × 720) ≈
	 * 1152.6 × 0.1905 ≈ 219.5, which the default diagonal scale of 0.8 reduces to about 175.6.
	 */
	double computeFontScale(Rectangle2D r, double H, double W) {
		double height = r.getHeight();
		double width = r.getWidth();
		double scale = Math.sqrt((height * height) + (width * width)) * height
				/ (width + ((W / H) * height));

		return scale;
	}

	/**
	 * The Banners setting lists tags separated by commas or spaces, and the Default tag's settings
	 * become defaults under each banner's own. Tags whose Text setting is missing are skipped, and
	 * with no Banners setting the result is empty.
	 */
	public static Vector loadBanners(Map settings) {
		Vector v = new Vector();
		Map defaultAttrs = readSettings(settings, "Default");
		String banners = (String) settings.get("Banners");

		if (banners != null) {
			StringTokenizer t = new StringTokenizer(banners, ", ");

			while (t.hasMoreTokens()) {
				String curTag = t.nextToken();

				if (createBanner(settings, curTag, defaultAttrs) != null) {
					v.add(createBanner(settings, curTag, defaultAttrs));
				}
			}

			return v;
		}

		return v;
	}

	/**
	 * Matching ignores case; null or any unrecognised name gives DIAGONAL_UP. For example,
	 * Top-Left gives TOP_LEFT and middle gives DIAGONAL_UP.
	 */
	public static int parseLocation(String loc) {
		int result = DIAGONAL_UP;

		if (loc == null) {
			result = DIAGONAL_UP;
		} else if (loc.equalsIgnoreCase("top-left")) {
			result = TOP_LEFT;
		} else if (loc.equalsIgnoreCase("top-center")) {
			result = TOP_CENTER;
		} else if (loc.equalsIgnoreCase("top-right")) {
			result = TOP_RIGHT;
		} else if (loc.equalsIgnoreCase("bottom-left")) {
			result = BOTTOM_LEFT;
		} else if (loc.equalsIgnoreCase("bottom-center")) {
			result = BOTTOM_CENTER;
		} else if (loc.equalsIgnoreCase("bottom-right")) {
			result = BOTTOM_RIGHT;
		} else if (loc.equalsIgnoreCase("diagonal-down")) {
			result = DIAGONAL_DOWN;
		} else if (loc.equalsIgnoreCase("diagonal-up")) {
			result = DIAGONAL_UP;
		} else if (loc.equalsIgnoreCase("above-left")) {
			result = ABOVE_LEFT;
		} else if (loc.equalsIgnoreCase("above-center")) {
			result = ABOVE_CENTER;
		} else if (loc.equalsIgnoreCase("above-right")) {
			result = ABOVE_RIGHT;
		} else if (loc.equalsIgnoreCase("below-left")) {
			result = BELOW_LEFT;
		} else if (loc.equalsIgnoreCase("below-center")) {
			result = BELOW_CENTER;
		} else if (loc.equalsIgnoreCase("below-right")) {
			result = BELOW_RIGHT;
		}

		return result;
	}

	/**
	 * Create a banner from the string settings
	 */
	public static Banner createBanner(Map props, String name, Map defaults) {
		// Settings keys take the form Banner.<name>.<Setting>, e.g. Banner.draft.Location.
		String loc = (String) props.get("Banner." + name + ".Location");
		int position = parseLocation(loc);

		if (loc == null) {
			position = DIAGONAL_UP;
		}

		Map bannerProperties = readSettings(props, name);

		// SYSTEM is forced true after reading, so every settings-built banner counts as forced for
		// isForceView and for paintAll's fallback.
		bannerProperties.put(BannerProperty.SYSTEM, Boolean.TRUE);

		String text = (String) props.get("Banner." + name + ".Text");

		// Missing text is logged and yields null, which loadBanners uses to skip the tag.
		if (text == null) {
			Status.log(1, "No text set for Banner " + name);

			return null;
		}

		Banner banner = new Banner(position, text, bannerProperties, defaults,
				new Rectangle2DDouble());

		return banner;
	}

	static Map readSettings(Map settings, String tag) {
		Map properties = new HashMap();
		// Each setting is optional: a missing key adds nothing, and an unparsable one is logged
		// and skipped, so getProperty falls back to its default.
		String color = (String) settings.get("Banner." + tag + ".Color");

		if (color != null) {
			Exception ex = null;
					
			Color c = ColorUtil.parseColor(color);
			if (c == null) {
				Status.log(1, "Invalid banner parameter:" + color);
			} else  {
				properties.put(BannerProperty.COLOR, c);
			}
		}

		String size = (String) settings.get("Banner." + tag + ".Size");

		if (size != null) 
        {
			// A pt suffix gives an absolute POINT_SIZE, e.g. 24pt gives 24; otherwise the number
			// is a percentage of area width, e.g. 50 gives SIZE 0.5.
			if (size.endsWith("pt")) 
            {
				try 
                {
					int ptsize = Integer.parseInt(size.substring(0,size.length() - 2));
					properties.put(BannerProperty.POINT_SIZE, new Integer(ptsize));
				} 
                catch (Exception ex) 
                {
					Status.log(1, "Invalid banner parameter:"+ size);
				}
			} 
			else 
            {
				try 
                {
					float scale = Float.parseFloat(size);
					properties.put(BannerProperty.SIZE, new Float(scale / 100));
				} 
                catch (Exception ex) 
                {
					Status.log(1, "Invalid banner parameter:"+ size);

				}
			}
		}

		String font = (String) settings.get("Banner." + tag + ".Font");

		if (font != null) 
        {
			try 
            {
				// Only the family is taken from settings; plain style and size 100 match
				// DEFAULT_FONT.
				Font f = new Font(font, Font.PLAIN, 100);
				properties.put(BannerProperty.FONT, f);
			} 
            catch (Exception ex) 
            {
				Status.log(1, "Invalid banner parameter:"+ font);
			}
		}

		String transparency = (String) settings.get("Banner." + tag + ".Transparency");

		if (transparency != null) 
        {
			try 
            {
				float alpha = Float.parseFloat(transparency);
				properties.put(BannerProperty.ALPHA, new Float(alpha / 100));
			} 
            catch (Exception ex) 
            {
				Status.log(1, "Invalid banner parameter:"+ transparency);
			}
		}

		String forceView = (String) settings.get("Banner." + tag+ ".ForceView");

		if (forceView != null) 
        {
			// Only the exact lowercase true enables a flag; any other value stores false, which
			// overrides the SYSTEM fallback in paintAll.
			properties.put(BannerProperty.FORCEVIEW, new Boolean(forceView.equals("true")));
		}

		String forcePrint = (String) settings.get("Banner." + tag+ ".ForcePrint");

		if (forcePrint != null) 
        {
			properties.put(BannerProperty.FORCEPRINT, new Boolean(forcePrint.equals("true")));
		}

		String screenRelative = (String) settings.get("Banner." + tag+ ".ScreenRelative");
		if (screenRelative != null) 
        {
			properties.put(BannerProperty.SCREENRELATIVE, 
				new Boolean(screenRelative.equals("true")));
		}

		return properties;
	}

	/**
	 * The parameter text shadows the field. Once cachedText is set, it is returned for both screen
	 * and print calls until refreshBanners or clearForcedText sets it to null.
	 */
	String resolveText(String text, DocumentView view, boolean printing) {
		if ((cachedText != null)) {
			return cachedText;
		}

		/*
		 * Evaluate tokens that need to be resolved dynamically and
		 * cache the value.
		 */
		Set tokens = new HashSet();

		// Collects the names between [$ and the next ]; the set drops repeats, and an unterminated
		// [$ ends the scan. For example, Page [$Page] of [$TotalPages] yields Page and TotalPages.
		for (int start = 0; (text.indexOf("[$", start)) != -1;) {
			int begin = text.indexOf("[$", start);
			int end = text.indexOf("]", begin);

			if (end == -1) {
				break;
			}

			tokens.add(text.substring(begin + 2, end));
			start = end;
		}

		for (Iterator i = tokens.iterator(); i.hasNext();) {
			String tok = (String) i.next();
			String find = "[$" + tok + "]";
			Document2 doc = view.getDocument();
			String value = null;

			if (tok != null) {
				value = null;

				if (tok.equals("Date")) {
					value = formatDate(printing);
				} else if (tok.equals("Time")) {
					value = formatTime(printing);
				} else if (tok.equals("Page")) {
					// Page comes from an Attributed view's getSize, else 1; TotalPages comes from
					// a PageList document, with - if counting throws.
					if (view instanceof Attributed) {
						Attributed ac = (Attributed) view;
						value = "" + ac.getSize();
					} else {
						value = "1";
					}
				} else if (tok.equals("TotalPages")) {
					if (doc instanceof PageList) {
						PageList pages = (PageList) doc;

						try {
							value = "" + pages.getPageCount();
						} catch (Exception ex) {
							value = "-";
						}
					} else {
						value = "1";
					}
				} else {
					// Other names read a document property and use an empty string when it is
					// absent, so unknown tokens vanish from the text.
					String setVal = (String) doc.getProperty(tok);

					if (setVal != null) {
						value = setVal;
					} else {
						value = "";
					}
				}

				Exception ex = null;
				String userVal = null;

				try {
					// A preference found for the token replaces the computed value; a failing
					// lookup is ignored.
					userVal = doc.lookupPreference(tok, value);
				} catch (Exception iex) {
					userVal = null;
				}

				if (userVal != null) {
					value = userVal;
				}

				if (value != null) {
					text = replaceAll(text, find, value);
				}
			}
		}

		cachedText = text;

		return text;
	}

	String formatDate(boolean printing) {
		SimpleDateFormat df = new SimpleDateFormat(datePattern);

		// Printing uses refreshDate and screen painting uses creationDate.
		Date d = printing ? refreshDate : creationDate;

		return df.format(d);
	}

	String formatTime(boolean printing) {
        SimpleDateFormat tf = new SimpleDateFormat(timePattern);

		Date d = printing ? refreshDate : creationDate;

		return tf.format(d);
	}

	/**
	 * Appends the text before each match plus the value, then continues after the match; text
	 * after the last match is added at the end. For example, a[$X]b[$X] with [$X] replaced by 1
	 * gives a1b1.
	 */
	static String replaceAll(String text, String pattern, String value) {
		String total = "";

		while ((text.indexOf(pattern)) != -1) {
			int i = text.indexOf(pattern);

			if (i > 0) {
				total += text.substring(0, i);
			}

			// Append value.
			total += value;

			// Truncate text.
			if ((i + pattern.length()) >= text.length()) {
				text = "";
			} else {
				text = text.substring(i + pattern.length());
			}
		}

		return total + text;
	}

	/**
	 * Returns the text baseline origin rounded to whole pixels, packed in a Dimension with width
	 * as x and height as y. TOP_ positions sit one line height below the area's top, BOTTOM_ on
	 * its bottom edge, ABOVE_ on the top edge, and BELOW_ one line below the bottom edge. For
	 * example, TOP_CENTER in 0,0,800,600 with width 200 and height 20 gives (300, 20).
	 */
	private Dimension computeOrigin(int location, Rectangle2D area,
			int fheight, int fwidth) {
		double x = 0;
		double y = 0;

		switch (location) {
		case TOP_LEFT:
			x = area.getMinX();
			y = area.getMinY() + fheight;

			break;

		case TOP_CENTER:
			x = (area.getWidth() / 2.0) + area.getMinX()
					- (fwidth / 2.0);
			y = area.getMinY() + fheight;

			break;

		case TOP_RIGHT:
			x = area.getMaxX() - fwidth;
			y = area.getMinY() + fheight;

			break;

		case DIAGONAL_UP:
		case DIAGONAL_DOWN:
			// Diagonal origins are relative to the rotated centre set in paint, so the text is
			// centred horizontally on it.
			x = -fwidth / 2.0;
			y = 0.0;

			break;

		case BOTTOM_LEFT:
			x = area.getMinX();
			y = area.getMaxY();

			break;

		case BOTTOM_CENTER:
			x = (area.getWidth() / 2.0) + area.getMinX()
					- (fwidth / 2.0);
			y = area.getMaxY();

			break;

		case BOTTOM_RIGHT:
			x = area.getMaxX() - fwidth;
			y = area.getMaxY();

			break;

		case ABOVE_LEFT:
			x = area.getMinX();
			y = area.getMinY();

			break;

		case ABOVE_CENTER:
			x = (area.getWidth() / 2.0) + area.getMinX()
					- (fwidth / 2.0);
			y = area.getMinY();

			break;

		case ABOVE_RIGHT:
			x = area.getMaxX() - fwidth;
			y = area.getMinY();

			break;

		case BELOW_LEFT:
			x = area.getMinX();
			y = area.getMaxY() + fheight;

			break;

		case BELOW_CENTER:
			x = (area.getWidth() / 2.0) + area.getMinX()
					- (fwidth / 2.0);
			y = area.getMaxY() + fheight;

			break;

		case BELOW_RIGHT:
			x = area.getMaxX() - fwidth;
			y = area.getMaxY() + fheight;

			break;
		}

		return new Dimension((int) Math.rint(x), (int) Math.rint(y));
	}
}
