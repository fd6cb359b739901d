/*
 * Decides whether a font family is installed and whether a font comes from the server or the
 * client, using settings read once from the "Document" configuration when the class loads. The
 * static block fills three shared fields: the default source flag, the set of exception family
 * names and the platform's installed font families. isAvailableFamily and usesServerSource combine
 * those fields with a GlyphDecoder check, while findFontSpec reloads the configuration on every
 * call and turns a family's entry into a FontSpec.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.util.Config;
import com.alvozo.util.Status;

import java.awt.GraphicsEnvironment;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class FontConfig
{
  /**
   * True only when DefaultSource equals "server" ignoring case; any other value, or the "client"
   * default used when the key is absent, leaves it false.
   */
  static boolean useServerSource = false;
  /**
   * Trimmed family names from the comma-separated FontExceptions setting; the TreeSet drops
   * duplicates, and its lookups are case-sensitive.
   */
  static TreeSet fontExceptions = new TreeSet();
  static String [] availableFamilies = null;

  static
  {
    try {
      Config font = Config.load("Document");
      if (font.getString("DefaultSource", "client").
          toLowerCase().equals("server"))
        useServerSource = true;
      else
        useServerSource = false;
      String exceptions =
        font.getString("FontExceptions", "");
      StringTokenizer tok = new StringTokenizer(exceptions, ",");
      while (tok.hasMoreTokens())
      {
        String exception = tok.nextToken().trim();
        fontExceptions.add(exception);
      }
      availableFamilies =
        GraphicsEnvironment.getLocalGraphicsEnvironment().
        getAvailableFontFamilyNames();
      if (Status.willLog(6))
      {
        for (int i=0; i<availableFamilies.length; i++)
        {
          Status.log(6,
                     "FontProperties.static: available font family=" +
                     availableFamilies[i]);
        }
      }
    }
    catch (MissingResourceException mre)
    {
      // If the resource is missing, fields set before the failure keep their values and
      // availableFamilies may stay null, which isAvailableFamily treats as no match.
      Status.log(1, "Missing Resource: " + mre);
    }
  }

  /**
   * Returns true only when the encoding is supported and the family matches an installed family
   * name ignoring case, found by a linear scan.
   */
  public boolean isAvailableFamily(String family, short encoding)
  {
    if ((new GlyphDecoder()).supportsEncoding(encoding))
      for (int i=0; availableFamilies != null && i<availableFamilies.length;
           i++)
        if (availableFamilies[(int)i].compareToIgnoreCase(family) == 0)
          return true;
    return false;
  }

  /**
   * A font counts as mapped when GlyphDecoder maps its code or its family is listed in
   * FontExceptions, and mapped fonts get the opposite of the configured default; with
   * DefaultSource=server a listed family returns false and an unlisted, unmapped one returns true.
   */
  public boolean usesServerSource(String family, int fontCode)
  {
    boolean mapped = (new GlyphDecoder()).isMappedFont(fontCode);
    if (!mapped)
      mapped = fontExceptions.contains(family);
    if (mapped)
      return !useServerSource;
    else
      return useServerSource;
  }

  /**
   * Uses the family name itself as the configuration key; returns null when there is no entry,
   * otherwise a FontSpec keyed by the family with fields parsed from the entry.
   */
  public FontSpec findFontSpec(String family)
  {
    Config font = Config.load("Document");
    String spec = font.getString(family);
    if (spec != null)
    {
      FontSpec fs = new FontSpec(family);
      fs.parseSpec(spec);
      return fs;
    }
    return null;
  }
}
