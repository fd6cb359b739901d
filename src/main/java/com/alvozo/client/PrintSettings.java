/*
 * Holds one shared set of print options in static fields, so every PrintSettings instance reads
 * and writes the same values. Each option has a typed getter and setter plus a text form: the name
 * getters turn integer codes into words such as "Best fit", and the string setters parse them
 * back, leaving the value unchanged on null, empty or unrecognised text. loadSettings fills the
 * options once from "PrintProperty."-prefixed resource keys through those string setters.
 * getProperty and setProperty send a full key to the matching text getter or setter. Margins are
 * kept in inches and converted to centimetres on request.
 */
package com.alvozo.client;

import java.util.StringTokenizer;

import com.alvozo.ui.GuiBuilder;

/**
 * @memo    This class is a container of the complete set of print settings.
 *          It is used to reliably store the print properties in memory.
 *
 */

public class PrintSettings {

    /**
     * Orientation codes held in orientation; getOrientationName and setOrientation(String) map
     * them to and from "Portrait", "Landscape" and "Best fit".
     */
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;
    public static final int BEST_FIT = 2;

    /**
     * Region codes; ENTIRE_PAGE is the starting value and has the text form "Entire page".
     */
    public static final int ENTIRE_PAGE = 0;
    public static final int VISIBLE_AREA = 1;

    /**
     * Layer and markup selections share the text forms "All" and "Visible" in their string getters
     * and setters.
     */
    public static final int ALL_LAYERS = 0;
    public static final int VISIBLE_LAYERS = 1;

    public static final int ALL_MARKUPS = 0;
    public static final int VISIBLE_MARKUPS = 1;

    /**
     * These negative and zero scale values mark the fit, height and width modes, not percentages;
     * setScale(String) clamps parsed percentages to at least MIN_SCALE, so a percentage read from
     * text never equals one of them.
     */
    public static final int FIT_SCALE = -1;
    public static final int HEIGHT_SCALE = 0;
    public static final int WIDTH_SCALE = -2;
    public static final double MIN_SCALE = 0.5;

    /** Units conversion factor between cm and inches */
	public static final double CM_PER_INCH = 2.54;
	
	/** Units conversion factor between inches and cm */
	public static final double INCH_PER_CM = (1/CM_PER_INCH);

    /**
     * Quality codes held in printQuality; getDpi turns each into a print resolution.
     */
    public static final int QUALITY_FULL = 1;
    public static final int QUALITY_SMART = 2;
    public static final int QUALITY_QUICK = 3;
    public static final int DPI_600 = 600;
    public static final int DPI_300 = 300;
    public static final int DPI_200 = 200;

    /**
     * Colour codes; isBilevel is true only when color equals BILEVEL.
     */
    public static final int BILEVEL = 0;
    public static final int GRAYSCALE = 1;

    public static final int DEFAULT_TILE_SIZE = 512;


    /**
     * A full resource key is PROPERTY_PREFIX plus one of the short keys below, for example
     * "PrintProperty.Orientation"; the prefix holds exactly one dot, which stripPrefix relies on,
     * so "PrintProperty.OutlineBanner.Weight" reduces to "OutlineBanner.Weight".
     */
    private final String PROPERTY_PREFIX = "PrintProperty."; 
    private final String ORIENTATION_KEY = "Orientation";
    private final String PAGE_SIZE_KEY = "PageSize";
    private final String LEFT_MARGIN_KEY = "LeftMargin";
    private final String RIGHT_MARGIN_KEY = "RightMargin";
    private final String TOP_MARGIN_KEY = "TopMargin";
    private final String BOTTOM_MARGIN_KEY = "BottomMargin";
    private final String REGION_KEY = "Region";
    private final String LAYERS_KEY = "Layers";
    private final String MARKUPS_KEY = "Markups";
    private final String SCALE_KEY = "Scale";
    private final String CENTER_ON_PAGE_KEY = "CenterOnPage";
    private final String PRINT_QUALITY_KEY = "PrintQuality";
    private final String COLOR_KEY = "Color";
    private final String USE_HATCH_PATTERN_KEY = "UseHatchPattern";
    private final String OUTLINE_BANNER_KEY = "OutlineBanner";
    private final String OUTLINE_BANNER_WEIGHT_KEY = "OutlineBanner.Weight";
    private final String RASTERIZE_KEY = "Rasterize";
    private final String TILE_SIZE_KEY = "TileSize";

    /**
     * Text forms used by the name getters and string setters; the setters match them exactly and
     * case-sensitively.
     */
    private final String PORTRAIT_VALUE = "Portrait";
    private final String LANDSCAPE_VALUE = "Landscape";
    private final String BEST_FIT_VALUE = "Best fit";
    private final String ENTIRE_PAGE_VALUE = "Entire page";
    private final String VISIBLE_AREA_VALUE = "Visible area";
    private final String QUICK_VALUE = "Quick";
    private final String SMART_VALUE = "Smart";
    private final String FULL_VALUE = "Full";
    private final String FIT_VALUE = "Fit";
    private final String HEIGHT_VALUE = "Height";
    private final String WIDTH_VALUE = "Width";
    private final String BILEVEL_VALUE = "Bilevel";
    private final String GRAYSCALE_VALUE = "Grayscale";
    private final String DEFAULT_MARGIN_TEXT = "0.50";
    private final String ALL_VALUE = "All";
    private final String VISIBLE_VALUE = "Visible";
    
    /**
     * All settings are static, so each instance shares them, and the setters' this-qualified
     * writes change that one shared copy.
     */
    private static boolean outlineBanner = true;
    private static boolean useHatchPattern = true;
    private static boolean rasterize = false;
    private static boolean centerOnPage = true;
    
    /**
     * Turned on by the first loadSettings call so that later calls skip reloading.
     */
    private static boolean settingsLoaded = false;
    
    /**
     * Starts in fit mode rather than as a percentage.
     */
    private static double scale = FIT_SCALE;
    /**
     * Divisor used only by the string margin setters; at 1.0 text margins are stored as given, and
     * setUnitScale replaces it with the reciprocal of its argument.
     */
    private static double unitFactor = 1.0D;
    /**
     * Margins are held in inches and start at half an inch each.
     */
    private static double leftMargin = 0.50D;
    private static double rightMargin = 0.50D;
    private static double topMargin = 0.50D;
    private static double bottomMargin = 0.5D;
    
    /**
     * Starts at 1.0; setOutlineBannerWeight(String) replaces it only when the text parses as a
     * float, otherwise it prints a message and keeps the old weight.
     */
    private static float outlineBannerWeight = 1.0f;

    private static int orientation = BEST_FIT;
    private static int region = ENTIRE_PAGE;
    private static int color = GRAYSCALE;
    private static int printQuality = QUALITY_QUICK;
    private static  int layers = VISIBLE_LAYERS;
    private static int markups = VISIBLE_MARKUPS;
    private static int tileSize = DEFAULT_TILE_SIZE;
    /**
     * Stays null until a page size is set, and getPageSizeString then returns null as well.
     */
    private static PaperSize pageSize = null;

    public boolean isOutlineBanner() {
        return outlineBanner;
    }

    public boolean isUseHatchPattern() {
        return useHatchPattern;
    }

    public boolean isCenterOnPage() {
        return centerOnPage;
    }

    public float getOutlineBannerWeight() {
        return outlineBannerWeight;
    }

    public int getMarkups() {
        return markups;
    }

    public int getColor() {
        return color;
    }

    public boolean isRasterize() {
        return rasterize;
    }

    public double getScale() {
        return scale;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getLayers() {
        return layers;
    }

    public int getRegion() {
        return region;
    }

    public int getPrintQuality() {
        return printQuality;
    }

    public int getTileSize() {
        return tileSize;
    }
    
    // Margins are stored in inches; units 0 means centimeters
    public double getLeftMargin(int units) {
        // Only units 0 converts to centimetres; any other value returns inches. Example: a stored
        // 0.5 inch gives 0.5 * 2.54 = 1.27 cm. The three getters below follow the same rule.
        if(units == 0)
            return leftMargin*CM_PER_INCH;
        else
            return leftMargin;
    }

    public double getRightMargin(int units) {
    	if(units == 0)
            return rightMargin*CM_PER_INCH;
        else
            return rightMargin;
    }

    public double getTopMargin(int units) {
    	if(units == 0)
            return topMargin*CM_PER_INCH;
        else
            return topMargin;
    }

    public double getBottomMargin(int units) {
    	if(units == 0)
            return bottomMargin*CM_PER_INCH;
        else
            return bottomMargin;
    }

    public PaperSize getPageSize() {
        return pageSize;
    }

    public void setOutlineBanner(boolean b) {
        this.outlineBanner = b;
    }

    public void setUseHatchPattern(boolean u) {
        this.useHatchPattern = u;
    }

    public void setCenterOnPage(boolean c) {
        this.centerOnPage = c;
    }

    public void setMarkups(int m) {
        this.markups = m;
    }

    public void setOutlineBannerWeight(float weight) {
        this.outlineBannerWeight = weight;
    }

    public void setColor(int c) {
        this.color = c;
    }

    public void setRasterize(boolean rast) {
        this.rasterize = rast;
    }

    /**
     * No range check here, unlike setScale(String): passing 0.0 selects height mode and -1.0 fit
     * mode, because getScaleName compares against those sentinel values.
     */
    public void setScale(double s) {
        this.scale = s;
    }

    public void setOrientation(int o) {
        this.orientation = o;
    }

    public void setLayers(int l) {
        this.layers = l;
    }

    public void setRegion(int r) {
        this.region = r;
    }

    public  void setPrintQuality(int p) {
        this.printQuality = p;
    }

    public void setTileSize(int t) {
        this.tileSize = t;
    }
    
    /**
     * Stores 1/s, and the string margin setters divide by it, so their text is in effect
     * multiplied by s: setUnitScale(0.5) makes "1.0" store 0.5 inches. An s of 0.0 gives an
     * infinite factor, after which text margins store 0.0.
     */
    public void setUnitScale(double s){
        this.unitFactor = 1/s;
    }
    
    /**
     * Units 0 means the value is in centimetres and is divided by 2.54 before it is stored, so
     * 2.54 cm stores 1.0 inch; any other units value is stored as inches unchanged.
     */
    public void setLeftMargin(double l, int units) {
    	if(units == 0)
            this.leftMargin = l/CM_PER_INCH;
        else
            this.leftMargin = l;
    }

    public void setRightMargin(double r, int units) {
    	if(units == 0)
            this.rightMargin = r/CM_PER_INCH;
        else
            this.rightMargin =  r;
    }

    public void setTopMargin(double t, int units) {
    	if(units == 0)
            this.topMargin = t/CM_PER_INCH;
        else
            this.topMargin = t;
    }

    public void setBottomMargin(double b, int units) {
    	if(units == 0)
            this.bottomMargin = b/CM_PER_INCH;
        else
            this.bottomMargin = b;
    }

    public void setPageSize(PaperSize pageSizeToSet) {
        this.pageSize = pageSizeToSet;
    }

    public boolean isBilevel() {
        return this.color == BILEVEL;
    }

    /**
     * FIT_SCALE is -1, so getScaleName then reports "Fit".
     */
    public void setScaleToFit() {
        this.setScale(FIT_SCALE);
    }

    public boolean isMarkupsVisible() {
        return this.markups == VISIBLE_MARKUPS;
    }

    public int getDpi() {
        // FULL gives 600 and SMART 300; QUICK and any unrecognised code fall through to 200.
        if (printQuality == QUALITY_FULL) {
            return DPI_600;
        } else if (printQuality == QUALITY_SMART) {
            return DPI_300;
        } else {
            return DPI_200;
        }
    }

    /**
     * Builds a new array each call in the order left, right, top, bottom, holding the stored inch
     * values with no unit conversion.
     */
    public double[] getMargins() {
        double[] margins = new double[]{leftMargin, rightMargin, topMargin, bottomMargin};
        return margins;
    }

    /**
     * Returns null when orientation holds a code other than the three known ones, which
     * setOrientation(int) accepts without a check.
     */
    public String getOrientationName() {
        String ret = null;
        if (this.orientation == BEST_FIT) {
            ret = new String(BEST_FIT_VALUE);
        } else if (this.orientation == LANDSCAPE) {
            ret = new String(LANDSCAPE_VALUE);
        } else if (this.orientation == PORTRAIT) {
            ret = new String(PORTRAIT_VALUE);
        }
        return ret;
    }

    /**
     * The text is the stored inch value with no unitFactor applied, so it reads back unchanged
     * through setLeftMargin(String) only while unitFactor is 1.0; the other margin strings below
     * work the same way.
     */
    public String getLeftMarginString() {
        return String.valueOf(this.leftMargin);
    }

    public String getRightMarginString() {
        return String.valueOf(this.rightMargin);
    }

    public String getTopMarginString() {
        return String.valueOf(this.topMargin);
    }

    public String getBottomMarginString() {
        return String.valueOf(this.bottomMargin);
    }

    /**
     * Null for any code other than ENTIRE_PAGE or VISIBLE_AREA; the layer, markup, quality and
     * colour name getters below follow the same pattern.
     */
    public String getRegionName() {
        String ret = null;
        if (this.region == ENTIRE_PAGE) {
            ret = new String(ENTIRE_PAGE_VALUE);
        } else if (region == VISIBLE_AREA) {
            ret = new String(VISIBLE_AREA_VALUE);
        }
        return ret;
    }

    public String getLayersName() {
        String ret = null;
        if (this.layers == ALL_LAYERS) {
            ret = new String(ALL_VALUE);
        } else if (this.layers == VISIBLE_LAYERS) {
            ret = new String(VISIBLE_VALUE);
        }
        return ret;
    }

    public String getMarkupsName() {
        String ret = null;
        if (this.markups == ALL_MARKUPS) {
            ret = new String(ALL_VALUE);
        } else if (this.markups == VISIBLE_MARKUPS) {
            ret = new String(VISIBLE_VALUE);
        }
        return ret;
    }

    /**
     * Sentinel values become words; any other value is printed with a percent sign, so 150.0
     * becomes "150.0%", which setScale(String) parses back to 150.0.
     */
    public String getScaleName() {
        String ret = null;
        if (this.scale == FIT_SCALE) {
            ret = new String(FIT_VALUE);
        }  else if (this.scale == HEIGHT_SCALE) {
            ret = new String(HEIGHT_VALUE);
        } else if (this.scale == WIDTH_SCALE) {
            ret = new String(WIDTH_VALUE);
        } else {
            ret = String.valueOf(this.scale);
            ret = ret.concat("%");
        }
        return ret;
    }

    /**
     * Gives "true" or "false", which the Boolean.valueOf-based string setter reads back.
     */
    public String getCenterOnPageString() {
        return (new Boolean(this.centerOnPage)).toString();
    }

    public String getPrintQualityName() {
        String ret = null;
        if (this.printQuality == QUALITY_FULL) {
            ret = new String(FULL_VALUE);
        } else if (this.printQuality == QUALITY_SMART) {
            ret = new String(SMART_VALUE);
        } else if (this.printQuality == QUALITY_QUICK) {
            ret = new String(QUICK_VALUE);
        }
        return ret;
    }

    /**
     * Decimal text, "512" for the default tile size, in the form setTileSize(String) parses.
     */
    public String getTileSizeString() {
        return (new Integer(this.tileSize)).toString();
    }

    public String getColorName() {
        String ret = null;
        if (this.color == BILEVEL) {
            ret = new String(BILEVEL_VALUE);
        } else if (color == GRAYSCALE) {
            ret = new String(GRAYSCALE_VALUE);
        }
        return ret;
    }
    

    public String getUseHatchPatternString() {
        return (new Boolean(this.useHatchPattern)).toString();
    }

    public String getOutlineBannerString() {
        return (new Boolean(this.outlineBanner)).toString();
    }

    public String getOutlineBannerWeightString() {
        return String.valueOf(outlineBannerWeight);
    }

    public String getRasterizeString() {
        return (new Boolean(rasterize)).toString();
    }

    /**
     * Joins name, width, height and unit with commas, the four-field form that setPageSize(String)
     * expects.
     */
    public String getPageSizeString() {
        if (this.pageSize == null) {
            return null;
        }
        String tmpWidth = String.valueOf(this.pageSize.width);
        String tmpHeight = String.valueOf(pageSize.height);
        String tmpUnit = String.valueOf(pageSize.unit);
        String ret = new String(this.pageSize.name + "," + tmpWidth + "," + tmpHeight + "," + tmpUnit);
        return ret;
    }

    public void setOrientation(String orientationName) {
        // Matching is exact and case-sensitive; null, empty or unknown text leaves orientation
        // unchanged.
        if(orientationName != null && orientationName.length() > 0) {
            if(orientationName.equals(PORTRAIT_VALUE))
                this.orientation = PORTRAIT;
            else if(orientationName.equals(LANDSCAPE_VALUE))
                this.orientation = LANDSCAPE;
            else if(orientationName.equals(BEST_FIT_VALUE))
                this.orientation = BEST_FIT;
        }
    }

    public void setLeftMargin(String margin) {
        if(margin != null && margin.length() > 0) {
            try {
            	// The parsed number is divided by unitFactor; with the default 1.0, "0.75" stores
            	// 0.75 inches. Unparseable text prints a message and keeps the old margin, as in
            	// the three setters below.
            	this.leftMargin = (new Double(margin) / unitFactor);
            } catch(NumberFormatException e) {
                System.out.println("PrintProperties leftMargin (incorrect number format).");
            }
        }
    }

    public void setRightMargin(String margin) {
        if(margin != null && margin.length() > 0) {
            try {
            	this.rightMargin = (new Double(margin) / unitFactor );
            } catch(NumberFormatException e) {
                System.out.println("PrintProperties rightMargin (incorrect number format).");
            }
        }
    }

    public void setTopMargin(String margin) {
        if(margin != null && margin.length() > 0) {
            try {
            	this.topMargin = (new Double(margin) / unitFactor );
            } catch(NumberFormatException e) {
                System.out.println("PrintProperties topMargin (incorrect number format).");
            }
        }
    }

    public void setBottomMargin(String margin) {
        if(margin != null && margin.length() > 0) {
            try {
            	this.bottomMargin = (new Double(margin) / unitFactor );
            } catch(NumberFormatException e) {
                System.out.println("PrintProperties bottomMargin (incorrect number format).");
            }
        }
    }

    public void setRegion(String r) {
        if(r != null && r.length() > 0) {
            if(r.equals(ENTIRE_PAGE_VALUE))
                this.region = ENTIRE_PAGE;
            else if(r.equals(VISIBLE_AREA_VALUE))
                this.region = VISIBLE_AREA;
        }
    }

    public void setLayers(String l) {
        if(l != null && l.length() > 0) {
            if(l.equals(ALL_VALUE))
                this.layers = ALL_LAYERS;
            else if(l.equals(VISIBLE_VALUE))
                this.layers = VISIBLE_LAYERS;
        }
    }

    public void setMarkups(String m) {
        if(m != null && m.length() >  0) {
            if(m.equals(ALL_VALUE))
                this.markups = ALL_MARKUPS;
            else if(m.equals(VISIBLE_VALUE))
                this.markups = VISIBLE_MARKUPS;
        }
    }

    public void setCenterOnPage(String c) {
        // Boolean.valueOf gives true only for "true" in any letter case, so any other non-empty
        // text sets false; the hatch, banner and rasterize setters act the same way.
        if(c != null && c.length() > 0)
            this.centerOnPage = Boolean.valueOf(c).booleanValue();
    }

    public void setPrintQuality(String q) {
        if(q != null && q.length() > 0) {
            if(q.equals((String)QUICK_VALUE))
                this.printQuality = QUALITY_QUICK;
            else if(q.equals((String)SMART_VALUE))
                this.printQuality = QUALITY_SMART;
            else if(q.equals((String)(new String(FULL_VALUE))))
                this.printQuality = QUALITY_FULL;
        }
    }

    public void setTileSize(String t) {
        // Unlike the margin setters, bad number text is not caught here, so the
        // NumberFormatException from new Integer reaches the caller.
        if(t != null && t.length() > 0)
            this.tileSize = (new Integer(t)).intValue();
    }

    public void setColor(String c) {
        if(c != null && c.length() > 0) {
            if(c.equals((String)BILEVEL_VALUE))
                this.color = BILEVEL;
            else if(c.equals((String)GRAYSCALE_VALUE))
                this.color = GRAYSCALE;
        }
    }

    public void setScale(String s) {
        if(s != null && s.length() > 0) {
            // A trailing percent sign marks a numeric scale; the number before it is parsed and
            // clamped to 0.5 through 9999.9, so "0.2%" gives 0.5 and "12000%" gives 9999.9.
            if(s.endsWith("%")) {
                String strNum =  s.substring(0, s.length() - 1);
                try {
                    // On bad text parseDouble throws before scale is assigned, so the old scale
                    // stays.
                    scale = Double.parseDouble(strNum);
                    
                    if(scale < MIN_SCALE)
                    	scale = MIN_SCALE;
                    else if(scale > 9999.9)
                    	scale = 9999.9;
                } catch(NumberFormatException e) {
                    System.out.println("PrintProperties scale (incorrect number format).");
                }
            } else if(s.equals(FIT_VALUE)) {
                this.scale = FIT_SCALE;
            } else if(s.equals(HEIGHT_VALUE)) {
                this.scale = HEIGHT_SCALE;
            } else if(s.equals(WIDTH_VALUE)) {
                this.scale = WIDTH_SCALE;
            }
        }
    }

    public void setUseHatchPattern(String u) {
        if(u != null && u.length() > 0)
            this.useHatchPattern = Boolean.valueOf(u).booleanValue();
    }

    public void setOutlineBanner(String o) {
        if(o != null && o.length() > 0)
            this.outlineBanner = Boolean.valueOf(o).booleanValue();
    }

    public void setOutlineBannerWeight(String ow) {
        if(ow != null && ow.length() > 0) {
            try {
                this.outlineBannerWeight = (new Float(ow)).floatValue();
            } catch(NumberFormatException e) {
                System.out.println("PrintProperties outlineBannerWeight (incorrect number format).");
            }
        }
    }

    public void setRasterize(String r) {
        if(r != null && r.length() > 0)
            this.rasterize = Boolean.valueOf(r).booleanValue();
    }

    public void setPageSize(String pName) {
        if(pName != null && pName.length() > 0) {
            StringTokenizer st = new StringTokenizer(pName, ",");
            // Only exactly four tokens are accepted; StringTokenizer skips empty fields, and a
            // name that holds a comma yields five tokens, so such text is ignored.
            if(st.countTokens() == 4) {
                String name = new String(st.nextToken());
                // A token that is not a number throws NumberFormatException out of this method,
                // and pageSize is replaced only after all four parse. Example: "Letter,8.5,11,1"
                // gives width 8.5, height 11.0 and unit 1.
                Double width = new Double(st.nextToken());
                Double height = new Double(st.nextToken());
                Integer unitBase = new Integer(st.nextToken());
                double wi = width.doubleValue();
                double he = height.doubleValue();
                int unit = unitBase.intValue();
                this.pageSize = new PaperSize(name, wi, he, unit);
            }
        }
    }

    /**
     * @memo    Loads print properties from the GUI defaults, only once.
     */
    public void loadSettings(GuiBuilder resources) {
        // The flag is static, so only the first call on any instance loads; it is set before
        // reading, so if a setter throws part-way the remaining settings keep their defaults and
        // no later call retries.
        if(!PrintSettings.settingsLoaded) {
            PrintSettings.settingsLoaded = true;

            String param = new String();
            String value = null;

            // Each value goes through its string setter, which ignores null or empty text, so a
            // key with no value keeps the built-in default.
            param = this.PROPERTY_PREFIX + this.ORIENTATION_KEY;
            value = resources.getString(param);
            this.setOrientation(value);

            param = this.PROPERTY_PREFIX + this.LEFT_MARGIN_KEY;
            value = resources.getString(param);
            this.setLeftMargin(value);

            param = this.PROPERTY_PREFIX + this.RIGHT_MARGIN_KEY;
            value = resources.getString(param);
            this.setRightMargin(value);

            param = this.PROPERTY_PREFIX + this.TOP_MARGIN_KEY;
            value = resources.getString(param);
            this.setTopMargin(value);

            param = this.PROPERTY_PREFIX + this.BOTTOM_MARGIN_KEY;
            value = resources.getString(param);
            this.setBottomMargin(value);

            param = this.PROPERTY_PREFIX + this.REGION_KEY;
            value = resources.getString(param);
            this.setRegion(value);

            param = this.PROPERTY_PREFIX + this.LAYERS_KEY;
            value = resources.getString(param); 
            this.setLayers(value);

            param = this.PROPERTY_PREFIX + this.MARKUPS_KEY;
            value = resources.getString(param);
            this.setMarkups(value);

            param = this.PROPERTY_PREFIX + this.SCALE_KEY;
            value = resources.getString(param);
            this.setScale(value);

            param = this.PROPERTY_PREFIX + this.CENTER_ON_PAGE_KEY;
            value = resources.getString(param);
            this.setCenterOnPage(value);
            
            param = this.PROPERTY_PREFIX + this.OUTLINE_BANNER_KEY;
            value = resources.getString(param);
            this.setOutlineBanner(value);
            
            param = this.PROPERTY_PREFIX + this.PRINT_QUALITY_KEY;
            value = resources.getString(param);
            this.setPrintQuality(value);

            // Dialog default first, then the stored property overrides it
            param = "Dialog.PrintSetup.Rasterize.Default";
            value = resources.getString(param);
            this.setRasterize(value);

            param = this.PROPERTY_PREFIX + this.RASTERIZE_KEY;
            value = resources.getString(param);
            this.setRasterize(value);

            // Tile size follows the same order as rasterize: the dialog default first, then the
            // stored property if it has a value.
            param = "Dialog.PrintSetup.TileSize.Default";
            value = resources.getString(param);
            this.setTileSize(value);

            param = this.PROPERTY_PREFIX + this.TILE_SIZE_KEY;
            value = resources.getString(param);
            this.setTileSize(value);

            param = this.PROPERTY_PREFIX + this.USE_HATCH_PATTERN_KEY;
            value = resources.getString(param);
            this.setUseHatchPattern(value);

            param = this.PROPERTY_PREFIX + this.OUTLINE_BANNER_WEIGHT_KEY;
            value = resources.getString(param);
            this.setOutlineBannerWeight(value);

            param = this.PROPERTY_PREFIX + this.COLOR_KEY;
            value = resources.getString(param);
            this.setColor(value);

            // Page size
            param = this.PROPERTY_PREFIX + this.PAGE_SIZE_KEY;
            value = resources.getString(param);
            this.setPageSize(value);
        }
    }

    /**
     * @memo    Gets the value of a print setting passed as a string.
     *          The key must start with the "PrintProperty." prefix.
     */
    public String getProperty(String property) {
        String propValue = null;
        // property must not be null, because startsWith is called on it; keys without the prefix,
        // and short keys not matched below, return null.
        if(property.startsWith(this.PROPERTY_PREFIX)) {
            String shortKey = this.stripPrefix(property);
            if (shortKey == null) {
                return null;
            }
            if(shortKey.equals(this.ORIENTATION_KEY)) {
                propValue = this.getOrientationName();
            } else if(shortKey.equals(this.PAGE_SIZE_KEY)) {
                propValue = this.getPageSizeString();
            } else if(shortKey.equals(this.LEFT_MARGIN_KEY)) {
                propValue = this.getLeftMarginString();
            } else if(shortKey.equals(this.RIGHT_MARGIN_KEY)) {
                propValue = this.getRightMarginString();
            } else if(shortKey.equals(this.TOP_MARGIN_KEY)) {
                propValue = this.getTopMarginString();
            } else if(shortKey.equals(this.BOTTOM_MARGIN_KEY)) {
                propValue = this.getBottomMarginString();
            } else if(shortKey.equals(this.REGION_KEY)) {
                propValue = this.getRegionName();
            } else if(shortKey.equals(this.LAYERS_KEY)) {
                propValue = this.getLayersName();
            } else if(shortKey.equals(this.MARKUPS_KEY)) {
                propValue = this.getMarkupsName();
            } else if(shortKey.equals(this.SCALE_KEY)) {
                propValue = this.getScaleName();
            } else if(shortKey.equals(this.CENTER_ON_PAGE_KEY)) {
                propValue = this.getCenterOnPageString();
            } else if(shortKey.equals(this.PRINT_QUALITY_KEY)) {
                propValue = this.getPrintQualityName();
            } else if(shortKey.equals(this.COLOR_KEY)) {
                propValue = this.getColorName();
            } else if(shortKey.equals(this.USE_HATCH_PATTERN_KEY)) {
                propValue = this.getUseHatchPatternString();
            } else if(shortKey.equals(this.OUTLINE_BANNER_KEY)) {
                propValue = this.getOutlineBannerString();
            } else if(shortKey.equals(this.OUTLINE_BANNER_WEIGHT_KEY)) {
                propValue = this.getOutlineBannerWeightString();
            } else if(shortKey.equals(this.RASTERIZE_KEY)) {
                propValue = this.getRasterizeString();
            }
        }
        return propValue;
    }
    
    /**
     * @memo    Sets the value of a print setting.
     *          The value is passed as a string to this method.
     *          The key must start with the "PrintProperty." prefix.
     */
    public void setProperty(String property, String propertValue) {
        // Keys without the prefix or with an unmatched short key are ignored; matched values go
        // through the same string setters loadSettings uses, so their null, empty and
        // number-format rules apply here too.
        if(property.startsWith(this.PROPERTY_PREFIX)) {
            String shortKey = this.stripPrefix(property);
            if (shortKey == null) {
                return;
            }
            if(shortKey.equals(this.ORIENTATION_KEY)) {
                this.setOrientation(propertValue);
            } else if(shortKey.equals(this.PAGE_SIZE_KEY)) {
                this.setPageSize(propertValue);
            } else if(shortKey.equals(this.LEFT_MARGIN_KEY)) {
                this.setLeftMargin(propertValue);
            } else if(shortKey.equals(this.RIGHT_MARGIN_KEY)) {
                this.setRightMargin(propertValue);
            } else if(shortKey.equals(this.TOP_MARGIN_KEY)) {
                this.setTopMargin(propertValue);
            } else if(shortKey.equals(this.BOTTOM_MARGIN_KEY)) {
                this.setBottomMargin(propertValue);
            } else if(shortKey.equals(this.REGION_KEY)) {
                this.setRegion(propertValue);
            } else if(shortKey.equals(this.LAYERS_KEY)) {
                this.setLayers(propertValue);
            } else if(shortKey.equals(this.MARKUPS_KEY)) {
                this.setMarkups(propertValue);
            } else if(shortKey.equals(this.SCALE_KEY)) {
                this.setScale(propertValue);
            } else if(shortKey.equals(this.CENTER_ON_PAGE_KEY)) {
                this.setCenterOnPage(propertValue);
            } else if(shortKey.equals(this.PRINT_QUALITY_KEY)) {
                this.setPrintQuality(propertValue);
            } else if(shortKey.equals(this.COLOR_KEY)) {
                this.setColor(propertValue);
            } else if(shortKey.equals(this.USE_HATCH_PATTERN_KEY)) {
                this.setUseHatchPattern(propertValue);
            } else if(shortKey.equals(this.OUTLINE_BANNER_KEY)) {
                this.setOutlineBanner(propertValue);
            } else if(shortKey.equals(this.OUTLINE_BANNER_WEIGHT_KEY)) {
                this.setOutlineBannerWeight(propertValue);
            } else if(shortKey.equals(this.RASTERIZE_KEY)) {
                this.setRasterize(propertValue);
            }
        }
    }
    
    // Returns the part of the key after its first dot
    private String stripPrefix(String key) {
        // With no dot indexOf gives -1, which the increment turns into 0, so the whole key comes
        // back; both callers pass only keys already checked to start with the prefix.
        int startAt = key.indexOf(".");
        startAt++;
        String shortKey = key.substring(startAt);
        return shortKey;
    }
    
}
