package com.lorritix.info.app.mobilesafe.model2;

public class ProgressValue {

    public int count;
    public float ratio;

    /**
     * Stores count and ratio as given; no relation between them is enforced.
     */
    public ProgressValue(int count, float ratio) {
        this.count = count;
        this.ratio = ratio;
    }
}
