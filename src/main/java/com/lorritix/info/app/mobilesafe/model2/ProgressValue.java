package com.lorritix.info.app.mobilesafe.model2;

public class ProgressValue {

    public int hour;
    public float value;

    /**
     * Stores count and ratio as given; no relation between them is enforced.
     */
    public ProgressValue(int count, float ratio) {
        this.hour = count;
        this.value = ratio;
    }
}
