/*
 * Reports whether a locale's country uses metric units, letting ClientGui configuration override
 * the built-in answer.
 */
package com.alvozo.util;

import java.util.Locale;

public class LocaleUtility {
  static Config clientGuiConfig = Config.load("ClientGui");
  
  static public boolean isMetric(Locale locale) {
    boolean b = true;
    if (locale.getCountry().equals(Locale.US.getCountry()) ||
        locale.getCountry().equals(Locale.CANADA.getCountry())) b = false;
    // The default b is false only for US and Canada.
    return clientGuiConfig.getBoolean("Locale.ISO3166."+locale.getCountry()+".Metric", b);
  }

}
