package com.lorritix.info.app.mobilesafe.model2;

public class ProgressValue {

    public int hour;
    public float value;

    /**
     * Stores hour and value as given; no relation between them is enforced.
     */
    public ProgressValue(int hour, float value) {
        this.hour = hour;
        this.value = value;
    }
}
