/*
 * Holds name, email and a selected mode that starts at modeUnset, which is -1.
 */
package com.lorritix.info.app.mobilesafe.model2;

public class PickerOptions {
    public final int modeOn = 1;
    public final int modeOff = 2;
    public final int modeUnset = -1;

    public String givenName;
    public String familyName;
    public String email;

    public int selectedMode = modeUnset;
}
