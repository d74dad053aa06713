// Stand-in for TourGuide's ToolTip (tourguide.tourguide; the library is not served here): the text shown by a target.
package tourguide.tourguide;

import android.view.Gravity;

public class ToolTip {

    String title;
    boolean shadow = true;
    int gravity = Gravity.BOTTOM;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    /** Gravity.TOP shows the text above the target, anything else below it. */
    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
