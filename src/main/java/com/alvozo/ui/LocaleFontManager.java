/*
 * Keeps two lookup tables, from locales to Swing fonts and from display names to locales, and uses
 * them to switch the fonts in the Swing look-and-feel defaults. A name goes through getLocale,
 * then applyFonts asks getFont2 for a font and writes it under every defaults key that contains
 * "font". The tables and the current locale are static, so every instance shares them, and each
 * new instance rebuilds both tables.
 */
package com.alvozo.ui;

import com.alvozo.util.Status;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.UIManager;

public class LocaleFontManager {

	static Hashtable fontsByLocale;

	static Hashtable localesByName;

	static Locale currentLocale;

	/**
	 * The fields must be assigned in this order, because both init methods write into the tables
	 * created just before them.
	 */
	public LocaleFontManager(Locale _currentLocale) {
		super();

		currentLocale = _currentLocale;

		fontsByLocale = new Hashtable();
		localesByName = new Hashtable();
		initFonts();
		initLocales();

	}

	/**
	 * All fonts are plain and 12 point. Entries put in later, including through putFont, replace
	 * earlier ones with an equal locale.
	 */
	private void initFonts() {

		//Best font for Chinese Traditional=TAIWAN
		fontsByLocale.put(Locale.TAIWAN, new Font("MingLiu", Font.PLAIN, 12));
		//-------------Chinese traditional
		//Best font for Chinese Simplified=CHINA, also CHINESE
		fontsByLocale.put(Locale.CHINA, new Font("MS Song", Font.PLAIN, 12));
		fontsByLocale.put(Locale.CHINESE, new Font("MS Song", Font.PLAIN, 12));
		//Best font for Chinese Simplified=SIMPLIFIED_CHINESE
		fontsByLocale.put(Locale.SIMPLIFIED_CHINESE, new Font("MS Song",
				Font.PLAIN, 12));
		//-------------Chinese Simplified
		fontsByLocale.put(Locale.TRADITIONAL_CHINESE, new Font(
				"MingLiu", Font.PLAIN, 12));
		fontsByLocale.put(new Locale("zh", "HK"), new Font("MingLiu",
				Font.PLAIN, 12));
		//Best font for Japanese=JAPAN
		fontsByLocale.put(Locale.JAPAN, new Font("\uff2d\uff33 \u30b4\u30b7\u30c3\u30af",
				Font.PLAIN, 12));
		//-------------Japanese
		fontsByLocale.put(Locale.JAPANESE, new Font("\uff2d\uff33 \u30b4\u30b7\u30c3\u30af",
				Font.PLAIN, 12));
		//Best font for Korean=KOREA
		fontsByLocale.put(Locale.KOREA, new Font("\uad74\ub9bc", Font.PLAIN, 12));
		//-------------Korean
		fontsByLocale.put(Locale.KOREAN, new Font("\uad74\ub9bc", Font.PLAIN, 12));

		fontsByLocale.put(new Locale("ar", ""), new Font("Arial", Font.PLAIN,
				12));
		//-------------Arabic
		fontsByLocale.put(new Locale("iw", ""), new Font("Arial", Font.PLAIN,
				12));
		//-------------Hebrew (old)
		fontsByLocale.put(new Locale("ru", ""), new Font("Arial", Font.PLAIN,
				12));
		//-------------Russian
		fontsByLocale.put(new Locale("th", ""), new Font("Arial", Font.PLAIN,
				12));
		//-------------Thai

	}

	private void initLocales() {
		// Captured once, when the object is built, so a later change to the JVM default locale
		// does not change this entry.
		localesByName.put("AutoSelect", Locale.getDefault());
		localesByName.put("ChineseTaiwan", Locale.TAIWAN);
		localesByName.put("ChineseTraditional", Locale.TAIWAN);
		localesByName.put("ChineseHongKong", new Locale("zh", "HK"));
		localesByName.put("ChineseSimplified", Locale.SIMPLIFIED_CHINESE);
		localesByName.put("ChineseSimplifiedHZ", Locale.CHINESE);
		localesByName.put("Japanese", Locale.JAPAN);
		localesByName.put("Korean", Locale.KOREA);
		localesByName.put("Arabic", new Locale("ar", ""));
		//-------------Arabic
		localesByName.put("HebrewOld", new Locale("iw", "IL"));
		//-------------Hebrew (old)
		localesByName.put("Hebrew", new Locale("he", "IL"));
		//-------------Hebrew
		localesByName.put("Russian", new Locale("ru", "RU"));
		localesByName.put("Thai", new Locale("th", "TH"));

	}

	public void putFont(Locale locale, Font font) {
		fontsByLocale.put(locale, font);
	}

	public void putLocale(String localeName, Locale locale) {
		localesByName.put(localeName, locale);
	}

	/**
	 * Tries an exact key first, then any key with the same country, then any with the same
	 * language. For example, ru_RU has no exact key and no key with country RU, so the language
	 * pass finds ru and recurses to return Arial. Hashtable key order is unspecified, so when
	 * several keys match (such as language zh), which one wins is not fixed.
	 */
	public Font getFont2(Locale locale) {
		//return a font for desired locale
		//also, fall thru to select first font of the same country or language

		if (locale.equals(null)) {
			try {
				return UIManager.getDefaults().getFont("font");
			} catch (Exception e) {
				Font f = (Font) fontsByLocale.get(currentLocale);
				e.printStackTrace();
				return f;
			}
		}

		if (fontsByLocale.containsKey(locale)) {
			return (Font) fontsByLocale.get(locale);
		} else {

			//continue searching...
			Locale l = null;
			Enumeration e = fontsByLocale.keys();
			if (!locale.getCountry().equals("")) {
				while (e.hasMoreElements()) {
					l = (Locale) e.nextElement();
					if (l.getCountry().equals(locale.getCountry())) {
						return getFont2(l);
					}
				}
			}

			//			continue searching for any font for requested language...
			if (!locale.getLanguage().equals("")) {
				e = fontsByLocale.keys();
				while (e.hasMoreElements()) {
					l = (Locale) e.nextElement();
					if (l.getLanguage().equals(locale.getLanguage())) {
						return getFont2(l);
					}
				}
			}

		}
		// Reached when nothing matches; callers must handle null.
		return null;
	}

	public boolean applyLocale(String localeName) {
		Locale l = getLocale(localeName);
		return applyFonts(l);
	}

	public boolean applyFonts(Locale locale) {

		boolean ok = false;
		Font font_worker;
		// Set first, so the shared current locale changes even if no font is applied.
		currentLocale = locale;

		try {
			Enumeration keys = UIManager.getDefaults().keys();

			while (keys.hasMoreElements()) {
				String key = keys.nextElement().toString();
				if (key.indexOf("font") != -1) {
					// The lookup repeats for each matching key with the same locale, so each of
					// these keys gets the same font.
					font_worker = getFont2(locale);
					if (font_worker != null && (!font_worker.equals(null))) {
						Status.log(4,
								"locale=" + locale
										+ ", font=" + font_worker
										+ ", Locale.getDefault()="
										+ Locale.getDefault());

						// => don't set Arial for zh_CN
						if (!((font_worker.getFamily().equals("Arial"))
								&& (locale.getLanguage().equals("zh")) 
								&& (locale.getCountry().equals("CN")))) {
							UIManager.put(key, font_worker);
						}

						// Set even when the zh_CN Arial case skips the put, so true means a font
						// was found, not that a key was changed.
						ok = true;
					}
				}
			}
		} catch (Exception _e) {
			// An exception stops the scan, and the method returns whatever ok was by then.
			_e.printStackTrace();
		}

		return ok;
	}

	/**
	 * Unknown names fall back to the JVM default locale at call time, so the method never returns
	 * null for a missing name.
	 */
	public Locale getLocale(String _name) {
		Locale l = null;
		l = (Locale) localesByName.get(_name);

		if (l != null)
			return l;

		return Locale.getDefault();
	}

}
