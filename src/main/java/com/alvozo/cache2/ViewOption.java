/*
 * Defines named option keys for view properties, plus static helpers that read a view's property
 * by such a key and fall back to a default when it is absent. Options compare and hash by name, so
 * a separately built ViewOption with the same name matches one of these constants.
 */
package com.alvozo.cache2;

public class ViewOption
{   String name;

    public ViewOption(String name){
        this.name = name;
    }
    
    public static final ViewOption MONOCHROME = new ViewOption("Monochrome");
    public static final ViewOption BILEVEL = new ViewOption("Bilevel");
    public static final ViewOption RETAIN_XFORM = new ViewOption("Retain_Xform");
    public static final ViewOption MIRROR_HORIZONTAL = new ViewOption("Mirror_Horizontal");
    public static final ViewOption MIRROR_VERTICAL = new ViewOption("Mirror_Vertical");
    public static final ViewOption ZOOM_TO_FIT = new ViewOption("Zoom_To_Fit");
    public static final ViewOption ZOOM_TO_HEIGHT = new ViewOption("Zoom_To_Height");
    public static final ViewOption ZOOM_TO_WIDTH = new ViewOption("Zoom_To_Width");
    public static final ViewOption ZOOM_TO_WIDTH_TYPE = new ViewOption("Zoom_To_Width_type");
    public static final ViewOption ZOOM_TO_HEIGHT_TYPE = new ViewOption("Zoom_To_Height_type");
    public static final ViewOption INITIAL_ZOOM_FACTOR = new ViewOption("Initial_Zoom_Factor");
    public static final ViewOption TRANSFORM = new ViewOption("Transform");
    public static final ViewOption BACKGROUND_COLOR = new ViewOption("Background_Color");
    public static final ViewOption ROTATION = new ViewOption("Rotation");
    public static final ViewOption INITIAL_ROTATION = new ViewOption("Initial_Rotation");
    public static final ViewOption HYPERLINKS_VISIBLE = new ViewOption("Hyperlinks_Visible");
    public static final ViewOption SCALE_TO_GRAY = new ViewOption("ScaleToGray");
    public static final ViewOption BANNERS = new ViewOption("Banners");
    public static final ViewOption LAYERS_WINDOW = new ViewOption("LayersWindow");
    public static final ViewOption MARKUPS_WINDOW = new ViewOption("MarkupsWindow");
    public static final ViewOption THUMBNAILS_WINDOW = new ViewOption("ThumbnailsWindow");
    public static final ViewOption SYMBOLS_WINDOW = new ViewOption("SymbolsWindow");
    public static final ViewOption MEASUREMENT_WINDOW = new ViewOption("MeasurementWindow");
    public static final ViewOption CONFERENCE_WINDOW = new ViewOption("ConferenceWindow");
    public static final ViewOption MODEL_EXPLORER_WINDOW = new ViewOption("ModelExplorerWindow");
    public static final ViewOption LAYERS = new ViewOption("Layers");
    public static final ViewOption MOUSE_WHEEL_SPEED = new ViewOption("Mouse_Wheel_Speed");
    public static final ViewOption TOOL_PANEL = new ViewOption("Tool_Panel");
    public static final ViewOption AUTO_SELECT = new ViewOption("Auto_Select");
    
    /**
     * Equality uses only the name, matching hashCode, so options behave consistently as hash keys.
     */
    public boolean equals(Object obj){
        if(obj instanceof ViewOption){
            ViewOption opt = (ViewOption) obj;
            if(name.equals(opt.name)) return true;
        }
        return  false;
    }

    public int hashCode(){return name.hashCode();}

    public String toString(){return name;}

    /**
     * Returns defaultValue when dv is null or has no value for option; otherwise the stored value
     * must be a Boolean or the cast throws ClassCastException. Example: with MONOCHROME set to
     * Boolean.TRUE, getBooleanOption(dv, MONOCHROME, false) returns true; with it unset, it
     * returns false.
     */
    public static boolean getBooleanOption(DocumentView dv, Object option, boolean defaultValue){
        if(dv!=null){
            Object obj = dv.getProperty(option);

            if(obj!=null) return ((Boolean) obj).booleanValue();
        }
        return defaultValue;
    }    

    /**
     * Unlike getBooleanOption, dv is used without a null check, so it must be non-null; a stored
     * value must be a Float, not another Number such as Double, or the cast fails.
     */
    public static float getFloatOption(DocumentView dv, Object option, float defaultValue){
            Object obj = dv.getProperty(option);
        if(obj!=null) return ((Float)obj).floatValue();
        return defaultValue;
    }

    /**
     * Same pattern for Integer: an absent property yields defaultValue, so getIntOption(dv,
     * MOUSE_WHEEL_SPEED, 3) returns 3 when unset, and a stored Long would fail the cast.
     */
    public static int getIntOption(DocumentView dv, Object option, int defaultValue){
            Object obj = dv.getProperty(option);
        if(obj!=null) return ((Integer)obj).intValue();
        return defaultValue;
    }

    /**
     * Returns the stored object unconverted, or defaultValue when it is null; dv must be non-null.
     */
    public static Object getOption(DocumentView dv, Object option, Object defaultValue){
            Object obj = dv.getProperty(option);
        if(obj!=null) return obj;
        return defaultValue;
    }
}
