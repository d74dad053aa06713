// Stand-in for MPAndroidChart (not served here): keeps the colour palettes the app reads and the hex-string colour helper; the palette values are this stand-in's own.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    /** Material Design 500 shades: teal, amber, red, blue. */
    public static final int[] MATERIAL_COLORS = {
            rgb("#009688"), rgb("#ffc107"), rgb("#f44336"), rgb("#2196f3")
    };

    /** Further distinct shades: purple, green, orange, indigo, pink. */
    public static final int[] COLORFUL_COLORS = {
            rgb("#9c27b0"), rgb("#4caf50"), rgb("#ff9800"), rgb("#3f51b5"), rgb("#e91e63")
    };

    /** Parses "#rrggbb" into an opaque colour int. */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        return 0xff000000 | color;
    }

    /** Android's holo blue (#33b5e5). */
    public static int getHoloBlue() {
        return rgb("#33b5e5");
    }
}
