/*
 * Wraps a single text string, returning it unchanged, null included.
 */
package com.alvozo.coreserver.markupio;

public class PlainTextValue {
  String text;
  public PlainTextValue(String str) {
      text = str;
  }
  public String getText() {return text;};
}
