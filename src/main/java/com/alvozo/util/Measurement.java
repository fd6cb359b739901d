package com.alvozo.util;

import java.io.Serializable;

public class Measurement implements Serializable,Comparable {
  public final static int UNITS_MM = 0;
  public final static int UNITS_INCH = 1;
  public final static int UNITS_POINT = 2;
  public final static int UNITS_DEVICE = 3;
  public final static int UNITS_CM = 4;
  public final static double POINTS_PER_PICA = 12;
  public final static double CM_PER_INCH = 2.54;
  public final static double METERS_PER_CM = 0.01;

  private final static float UNITS_1200_PER_CM = 472.44F;
  private final static float UNITS_1200_PER_MM = 47.244F;
  private final static float UNITS_1200_PER_INCH = 1200;
  private final static float UNITS_1200_PER_POINT = 100f/6;

  private final static float POINTS_PER_INCH = 72;

  private final static float MM_TO_CM = 1/10f;
  private final static float CM_TO_MM = 10;
  public float value;
  public int units;

  /**
  * Builds a new Measurement.
  * @param value the numerical value for the measurement
  * @param units one of <code>UNITS_MM</code>,
  * <code>UNITS_INCH</code>,
  * <code>UNITS_POINT</code>,
  * <code>UNITS_CM</code>, or
  * <code>UNITS_DEVICE</code>.
  * @see #UNITS_MM
  * @see #UNITS_INCH
  * @see #UNITS_POINT
  * @see #UNITS_CM
  * @see #UNITS_DEVICE
  */
  public Measurement(float value, int units) {
    this.value = value;
    this.units = units;
  }

  public float getValue() {
    return value;
  }

  public float get1200Value() {
    switch (units) {
      case UNITS_MM:
        return value*UNITS_1200_PER_MM;
      case UNITS_CM:
        return value*UNITS_1200_PER_CM;
      case UNITS_INCH:
        return value*UNITS_1200_PER_INCH;
      case UNITS_POINT:
        return value*UNITS_1200_PER_POINT;
    }
    return value;
  }

  public int getRelativeValue() {
    int retVal = 0;
    float v;
    switch (units) {
      case UNITS_MM:  // Convert to CM, then to Inches, then to 72 dpi points
        v = value*MM_TO_CM;
        v *= 0.39370078F;  // inches per cm
        v *= POINTS_PER_INCH;
        retVal = (int)v;
        break;
      case UNITS_CM:  // Convert to Inches, then to 72 dpi points
        v = value*0.39370078F;  // inches per cm
        v *= POINTS_PER_INCH;
        retVal = (int)v;
        break;
      case UNITS_INCH:  // Convert to 72 dpi points (Java standard points)
        v = value*POINTS_PER_INCH;
        retVal = (int)v;
        break;
      default :
        retVal = (int)value;
    }
    return retVal;
  }

  public int getUnits() {
    return units;
  }

  public boolean isDeviceRelative() {
    return (units == UNITS_DEVICE);
  }

  /**
  * Tells whether or not this <code>Measurement</code> is
  * less than, equal to, or greater than the Object specified.
  * @return a 0 if this <code>Measurement</code> is <CODE>equal to</CODE>
  * the argument; a negative integer if this <code>Measurement</code> is
  *<CODE>less than</CODE> the argument; and a positive integer if this
  * <code>Measurement</code> is <CODE>greater than</CODE> the argument.
  */
  public int compareTo(Object o) {
    if(o instanceof Measurement) {
      float value1200 = get1200Value();
      float o1200 = ((Measurement)o).get1200Value();

      if(value1200 > o1200) return 1;
      else if(value1200 < o1200) return -1;
      else {  // Lengths identical, compare units
        int o_units = ((Measurement)o).getUnits();
        if(units > o_units) return 1;
        else if(units < o_units) return -1;
        else return 0;
      }
    }
    return 1;
  }

  /**
  * Compares two Measurement objects for equality.
  * Returns <code>true</code> if and only if obj is a
  * non-null Measurement object whose value and units
  * equal this <code>Measurement</code>'s.
  */
  public boolean equals(Object o) {
    if(o instanceof Measurement)
      return (((Measurement)o).getValue() == value && ((Measurement)o).getUnits() == units);
    else return false;
  }

  /**
  * Compares two Measurement objects.
  * Returns <code>true</code> if and only if obj is a
  * non-null Measurement object whose normalized
  * value equals this <code>Measurement</code>'s.
  */
  public boolean equivalent(Object o) {
    if(o instanceof Measurement)
      return (((Measurement)o).get1200Value() == get1200Value());
    else return false;
  }

  /**
  * Returns the <code>Measurement</code>'s value
  * followed by the units of the <code>Measurement</code>
  */
  public String toString() {
    String temp = Float.toString (value);
    switch (units) {
    case UNITS_MM:
      temp += " mm";
      break;
    case UNITS_CM:
      temp += " cm";
      break;
    case UNITS_INCH:
      temp += " in";
      break;
    case UNITS_POINT:
      temp += " pt";
      break;
    case UNITS_DEVICE:
      temp += " px";
      break;
    }
    return temp;
  }

  public static Measurement parseMeasurement(String text) {
    float value = 0;
    int units = UNITS_DEVICE;
    text = text.trim().toLowerCase();
    if (text.endsWith(" cm")) {
      units = UNITS_CM;
      text = text.substring(0, text.length() - 3);
    }
    else if (text.endsWith("cm")) {
      units = UNITS_CM;
      text = text.substring(0, text.length() - 2);
    }
    else if (text.endsWith(" in")) {
      units = UNITS_INCH;
      text = text.substring(0, text.length() - 3);
    }
    else if (text.endsWith("in")) {
      units = UNITS_INCH;
      text = text.substring(0, text.length() - 2);
    }
    else if (text.endsWith(" pt")) {
      units = UNITS_POINT;
      text = text.substring(0, text.length() - 3);
    }
    else if (text.endsWith("pt")) {
      units = UNITS_POINT;
      text = text.substring(0, text.length() - 2);
    }
    else if (text.endsWith(" px")) {
      units = UNITS_DEVICE;
      text = text.substring(0, text.length() - 3);
    }
    else if (text.endsWith("px")) {
      units = UNITS_DEVICE;
      text = text.substring(0, text.length() - 2);
    }
    else if (text.endsWith(" mm")) {
      units = UNITS_MM;
      text = text.substring(0, text.length() - 3);
    }
    else if (text.endsWith("mm")) {
      units = UNITS_MM;
      text = text.substring(0, text.length() - 2);
    }
    value = Float.parseFloat(text);
    if (units == UNITS_CM) {
      value *= CM_TO_MM;
      units = UNITS_MM;
    }
    return new Measurement(value, units);
  }
}
