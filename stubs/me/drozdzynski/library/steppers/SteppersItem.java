// Stand-in for the Steppers fork's SteppersItem (me.drozdzynski.library.steppers; the library is not served here).
package me.drozdzynski.library.steppers;

/**
 * One step: its label and the day's texts (usage, access, block and exempt) that the step shows
 * while it is the current one.
 */
public class SteppersItem {

    String label;
    public String accessText;
    public String usageText;
    public String blockText;
    public String exemptText;

    public void setLabel(String label) {
        this.label = label;
    }
}
