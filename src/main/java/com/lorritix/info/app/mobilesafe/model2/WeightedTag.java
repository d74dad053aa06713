/*
 * Pairs a label with a float weight; displayLabel starts equal to label but can be changed on its
 * own.
 */
package com.lorritix.info.app.mobilesafe.model2;

public class WeightedTag {

    public String label;
    public float weight;

    public String displayLabel;

    public WeightedTag(String label, float weight) {
        this.label = label;
        this.weight = weight;

        this.displayLabel = this.label;
    }
}
