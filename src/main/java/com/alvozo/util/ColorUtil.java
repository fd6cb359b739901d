package com.alvozo.util;

import java.awt.Color;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * This class contains utility functions for formatting and
 * parsing colors in text format.
 */
public class ColorUtil
{

    private static HashMap colorMap = new HashMap();
    static {
        colorMap.put("black", Color.black); 
        colorMap.put("blue", Color.blue); 
        colorMap.put("cyan", Color.cyan); 
        colorMap.put("gray", Color.gray); 
        colorMap.put("green", Color.green); 
        colorMap.put("magenta", Color.magenta); 
        colorMap.put("orange", Color.orange); 
        colorMap.put("pink", Color.pink); 
        colorMap.put("red", Color.red); 
        colorMap.put("white", Color.white);
        colorMap.put("yellow", Color.yellow);
        colorMap.put("brown", new Color(165, 42, 42));
        colorMap.put("chartreuse", new Color(127, 255, 0));
        colorMap.put("gold", new Color(255, 215, 0));
        colorMap.put("pink", new Color(255, 192, 203));
        colorMap.put("purple", new Color(128, 0, 128));
        colorMap.put("silver", new Color(192, 192, 192));
        colorMap.put("darkblue", new Color(0, 0, 128));
        colorMap.put("darkcyan", new Color(0, 128, 128));
        colorMap.put("darkgray", Color.darkGray);
        colorMap.put("darkgreen", new Color(0, 128, 0));
        colorMap.put("darkmagenta", new Color(128, 0, 128));
        colorMap.put("darkorange", new Color(255, 165, 0));
        colorMap.put("darkred", new Color(128, 0, 0));
        colorMap.put("darkyellow", new Color(128, 128, 0));
        colorMap.put("lightblue", new Color(192, 192, 255));
        colorMap.put("lightcyan", new Color(192, 255, 255));
        colorMap.put("lightgray", Color.lightGray);
        colorMap.put("lightgreen", new Color(192, 255, 192));
        colorMap.put("lightmagenta", new Color(255, 192, 255));
        colorMap.put("lightred", new Color(255, 192, 192));
        colorMap.put("lightyellow", new Color(255, 255, 192));
        colorMap.put("pastelpink", new Color(255, 182, 193));
        colorMap.put("pastelyellow", new Color(255, 255, 224));
        colorMap.put("pastelblue", new Color(173, 216, 230));
        colorMap.put("pastelcyan", new Color(224, 255, 255));
        colorMap.put("pastelgreen", new Color(144, 238, 144));
        colorMap.put("pastelgray", new Color(224, 224, 224));
        colorMap.put(Color.black, "Black"); 
        colorMap.put(Color.blue, "Blue"); 
        colorMap.put(Color.cyan, "Cyan"); 
        colorMap.put(Color.gray, "Gray"); 
        colorMap.put(Color.green, "Green"); 
        colorMap.put(Color.magenta, "Magenta"); 
        colorMap.put(Color.orange, "Orange"); 
        colorMap.put(Color.pink, "Pink"); 
        colorMap.put(Color.red, "Red"); 
        colorMap.put(Color.white, "White");
        colorMap.put(Color.yellow, "Yellow");
        colorMap.put(new Color(165, 42, 42), "Brown");
        colorMap.put(new Color(127, 255, 0), "Chartreuse");
        colorMap.put(new Color(255, 215, 0), "Gold");
        colorMap.put(new Color(255, 192, 203), "Pink");
        colorMap.put(new Color(128, 0, 128), "Purple");
        colorMap.put(new Color(192, 192, 192), "Silver");
        colorMap.put(new Color(0, 0, 128), "DarkBlue");
        colorMap.put(new Color(0, 128, 128), "DarkCyan");
        colorMap.put(Color.darkGray, "DarkGray");
        colorMap.put(new Color(0, 128, 0), "DarkGreen");
        colorMap.put(new Color(128, 0, 128), "DarkMagenta");
        colorMap.put(new Color(255, 165, 0), "DarkOrange");
        colorMap.put(new Color(128, 0, 0), "DarkRed");
        colorMap.put(new Color(128, 128, 0), "DarkYellow");
        colorMap.put(new Color(192, 192, 255), "LightBlue");
        colorMap.put(new Color(192, 255, 255), "LightCyan");
        colorMap.put(Color.lightGray, "LightGray");
        colorMap.put(new Color(192, 255, 192), "LightGreen");
        colorMap.put(new Color(255, 192, 255), "LightMagenta");
        colorMap.put(new Color(255, 192, 192), "LightRed");
        colorMap.put(new Color(255, 255, 192), "LightYellow");
        colorMap.put(new Color(255, 182, 193), "PastelPink");
        colorMap.put(new Color(255, 255, 224), "PastelYellow");
        colorMap.put(new Color(173, 216, 230), "PastelBlue");
        colorMap.put(new Color(224, 255, 255), "PastelCyan");
        colorMap.put(new Color(144, 238, 144), "PastelGreen");
        colorMap.put(new Color(224, 224, 224), "PastelGray");
    }

    /**
     * Returns a text string representing a Color.
     *  @param c The color to get the name for.  It the color is
     *   in the predefined list of color names, the name will be returned.  Otherwise
     *   the color will be returned in text form, as "#ffffff".
     * @return A String representing the color passed as a parameter.
     */
    static public String getColorName(Color c)
    {
        if(colorMap.containsKey(c))
            return((String)colorMap.get(c));
        else {
            // return color text as hex triplet
            int rgb = c.getRGB();
            return("#" + Integer.toHexString(rgb).substring(2));
        }
    }

    /**
     * Returns a text string representing the RGB value of a Color.
     *  @param c The color to get the name for.  
     * @return A String representing the color passed as a parameter.
     */
    static public String getColorRGBString(Color c)
    {
        // return color text as hex triplet
        int rgb = c.getRGB();
        return("#" + Integer.toHexString(rgb).substring(2));
    }

    static public Color parseColor(String colorstr, Color defaultColor)
    {
        Color c;

        if((c = ColorUtil.parseColor(colorstr)) == null)
            return(defaultColor);
        return(c);
    }
    

    /**
     * parseColor looks for a #ffffff type string or a comma separated
     *  string and returns the appropriate color.
     */
    static public Color parseColor(String colorstr)
    {
        if(colorstr == null)
            return(null);
        colorstr = colorstr.toLowerCase();
        colorstr = colorstr.trim();
        if(colorMap.containsKey(colorstr)) {
            // existing color string, return in HashMap
            return((Color)colorMap.get(colorstr));
        }
        if(colorstr.length() == 7 && colorstr.startsWith("#")){
            // HTML color of the form #abcdef			
            int colorval = Integer.parseInt(colorstr.substring(1), 16);
            return(new Color(colorval));
        } else {
            int red = 0, green = 0, blue = 0;
            StringTokenizer st = new StringTokenizer(colorstr, ",");
            int nt = st.countTokens();
            for(int i = 0; i < nt; i++) {
                String s = st.nextToken();
                if(s == null)
                    continue;
                int val = 0;
                try {
                    val = Integer.parseInt(s.trim());
                } catch(NumberFormatException e) {
                    return(null);
                }
                if(val < 0 || val > 255)
                    return(null);
                if(i == 0)
                    red = val;
                if(i == 1)
                    green = val;
                if(i == 2) {
                    blue = val;
                    return(new Color(red, green, blue));
                }
            }
            // fewer than three components
            return(null);
        }
    }
}
