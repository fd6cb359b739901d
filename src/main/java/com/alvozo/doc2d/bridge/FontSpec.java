/*
 * Holds a font substitution: the key it was looked up by, the family to use, width and height
 * scale factors, a slant and a spacing factor, which default to 1, 1, 0 and 1.
 */
package com.alvozo.doc2d.bridge;

import java.util.StringTokenizer;

public class FontSpec
{
  String key;
  String family;
  float widthScale;
  float heightScale;
  float slant;
  float spacing;

  public FontSpec()
  {
    key = null;
    family = null;
    widthScale = 1.0f;
    heightScale = 1.0f;
    slant = 0.0f;
    spacing = 1.0f;
  }

  public FontSpec(String family)
  {
    this();
    this.key = new String(family);
  }

  // Parse a font record
  // Format: family,widthScale,heightScale,slant,spacing
  public void parseSpec(String spec)
  {
    // StringTokenizer skips empty fields, so "Arial,1.2,,0.5" yields three tokens and sets
    // heightScale to 0.5 rather than slant. An empty spec makes the first nextToken throw
    // NoSuchElementException, and a non-numeric field throws NumberFormatException.
    StringTokenizer tok = new StringTokenizer(spec, ",");
    String fam = tok.nextToken();
    this.family = new String(fam);
    if (tok.hasMoreTokens())
    {
      String wscale = tok.nextToken();
      this.widthScale = Float.parseFloat(wscale);
    }
    if (tok.hasMoreTokens())
    {
      String hscale = tok.nextToken();
      this.heightScale = Float.parseFloat(hscale);
    }
    if (tok.hasMoreTokens())
    {
      String slant = tok.nextToken();
      this.slant = Float.parseFloat(slant);
      // Slant is capped at 0.2 from above only; negative values pass through unchanged.
      if (this.slant > 0.2)
        this.slant = 0.2f;
    }
    if (tok.hasMoreTokens())
    {
      String spacing = tok.nextToken();
      this.spacing = Float.parseFloat(spacing);
    }
  }

  public String getKey()
  {
    return key;
  }

  public String getFamily()
  {
    return family;
  }

  public float getWidthScale()
  {
    return widthScale;
  }

  public float getHeightScale()
  {
    return heightScale;
  }

  public float getSlant()
  {
    return slant;
  }

  public float getSpacing()
  {
    return spacing;
  }
}
