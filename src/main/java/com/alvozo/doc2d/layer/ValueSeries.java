package com.alvozo.doc2d.layer;

import java.io.Serializable;
import java.util.HashMap;

/**
 * ValueSeries objects hold a series of floating-point values.
 *
 * Information contained by a ValueSeries object includes:
 * <ul>
 * <li>the list of values
 * <li>the total of values
 * <li>the index of the smallest positive value
 * <li>whether the series is normalized
 * <li>whether the series is capped
 * </ul>
 */
public class ValueSeries implements Serializable {

    /**
     * list of values
     */
    private float[] values;

    /**
     * total of values
     */
    private float total;

    /**
     * index of the smallest positive value
     */
    private int maxIndex;

    /**
     * normalized setting
     */
    private boolean normalized;

    /**
     * capped setting
     */
    private boolean capped;

    /**
     * Maps a boxed int key to an element. The map is created on the first putElement, so
     * hasElements stays false until then.
     */
    private HashMap elements;

    /**
     * Creates a new ValueSeries object given a specified
     * number of values.
     * @param valueCount number of values
     * @param isNorm true if the series is normalized
     * @param isCap true if the series is capped
     */
    public ValueSeries(int valueCount, boolean isNorm, boolean isCap) {
        // Values start at 0 and maxIndex at -1, so scale returns 0. Writing into the array from
        // getValues later updates neither total nor maxIndex.
        values = new float[valueCount];
        total = 0f;
        maxIndex = -1;
        normalized = isNorm;
        capped = isCap;
        elements = null;
    }

    /**
     * Creates a new ValueSeries object given a series of values
     * and the series settings.
     * @param listOfValues list of values
     * @param isNorm true if the series is normalized
     * @param isCap true if the series is capped
     */
    public ValueSeries(float[] listOfValues, boolean isNorm, boolean isCap) {
        this(listOfValues.length, isNorm, isCap);
        for (int i=0; i<listOfValues.length; i++) {
            values[i] = listOfValues[i];
            total += listOfValues[i];
            // maxIndex ends on the smallest strictly positive value; zeros and negatives are
            // skipped, and ties keep the first. {3, -1, 0.5, 0.5} gives index 2 and total 3.
            if ((listOfValues[i] > 0f) &&
                    ((maxIndex == -1) || (listOfValues[i]<listOfValues[maxIndex]))) {
                maxIndex = i;
            }
        }
    }

    /**
     * Creates a new ValueSeries object given a series of values
     * and the series settings.
     * @param listOfValues list of values
     * @param isNorm true if the series is normalized
     * @param isCap true if the series is capped
     */
    public ValueSeries(double[] listOfValues, boolean isNorm, boolean isCap) {
        this(listOfValues.length, isNorm, isCap);
        for (int i=0; i<listOfValues.length; i++) {
            values[i] = (float)listOfValues[i];
            // The += narrows each double sum to float, while the comparison below uses the double
            // inputs.
            total += listOfValues[i];
            if ((listOfValues[i] > 0.0) &&
                    ((maxIndex == -1) || (listOfValues[i]<listOfValues[maxIndex]))) {
                maxIndex = i;
            }
        }
    }

    /**
     * Returns the list of values
     * @return float[] list of values
     */
    public float[] getValues() {
        // This is the internal array, not a copy.
        return values;
    }

    /**
     * Returns total of values
     * @return total of values
     */
    public float getTotal() {
        return total;
    }

    /**
     * Returns whether the values are normalized
     * @return true if the values are normalized
     */
    public boolean isNormalized() {
        return normalized;
    }


    /**
     * Returns whether the values are capped
     * @return true if the values are capped
     */
    public boolean isCapped() {
        return capped;
    }

    /**
     * Returns the given height multiplied by the smallest positive value.
     * @param height image height
     * @return scaled height
     */
    public float scale(double height) {
        // -1 means no positive value. For {3, -1, 0.5}, scale(100) returns 50.
        if (maxIndex == -1)
            return 0f;
        return (float)height * values[maxIndex];
    }

    public LayerElement getElement(int f) {
        LayerElement e = null;
        if (elements != null)
            e = (LayerElement)elements.get(new Integer(f));
        return e;
    }

    public void putElement(int foreignColor,LayerElement e) {
        if (elements == null)
            elements = new HashMap();
        elements.put(new Integer(foreignColor),e);
    }

    public boolean hasElements() {
        return (elements != null);
    }
}
