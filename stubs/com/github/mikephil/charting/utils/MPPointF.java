// Stand-in for MPAndroidChart (not served here): keeps MPAndroidChart's point type, an x/y pair; instances are not pooled.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        return new MPPointF(x, y);
    }

    /** Nothing is pooled, so a recycled point is simply left to the garbage collector. */
    public static void recycleInstance(MPPointF instance) {
    }
}
