// Stand-in for TourGuide's Overlay (tourguide.tourguide; the library is not served here): the dimmed layer a guide shows.
package tourguide.tourguide;

import android.view.View;
import android.view.animation.Animation;

/**
 * Holds only click, animation and click-blocking settings, unlike TourGuide's Overlay, which also
 * sets a background colour and a hole style.
 */
public class Overlay {

    View.OnClickListener onClickListener;
    Animation enterAnimation;
    Animation exitAnimation;
    boolean disableClick;
    boolean disableClickThroughHole;

    public Overlay setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    public Overlay setEnterAnimation(Animation animation) {
        this.enterAnimation = animation;
        return this;
    }

    public Overlay setExitAnimation(Animation animation) {
        this.exitAnimation = animation;
        return this;
    }

    public Overlay disableClick(boolean disable) {
        this.disableClick = disable;
        return this;
    }

    public Overlay disableClickThroughHole(boolean disable) {
        this.disableClickThroughHole = disable;
        return this;
    }
}
