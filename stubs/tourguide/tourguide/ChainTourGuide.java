// Stand-in for TourGuide's ChainTourGuide (tourguide.tourguide; the library is not served here): a guide kept for later, or one that plays a Sequence step by step.
package tourguide.tourguide;

import android.app.Activity;
import android.view.View;

public class ChainTourGuide extends TourGuide {

    private Sequence sequence;
    private int index;
    private ChainTourGuide player;

    protected ChainTourGuide(Activity activity) {
        super(activity);
    }

    public static ChainTourGuide init(Activity activity) {
        return new ChainTourGuide(activity);
    }

    @Override
    public ChainTourGuide setPointer(Pointer pointer) {
        super.setPointer(pointer);
        return this;
    }

    @Override
    public ChainTourGuide setToolTip(ToolTip toolTip) {
        super.setToolTip(toolTip);
        return this;
    }

    /** Keeps the target; the guide shows it when a sequence reaches it. */
    public ChainTourGuide playLater(View target) {
        this.target = target;
        return this;
    }

    public ChainTourGuide playInSequence(Sequence sequence) {
        this.sequence = sequence;
        index = 0;
        showStep();
        return this;
    }

    private void showStep() {
        if (index >= sequence.guides.size()) {
            sequence = null;
            return;
        }
        ChainTourGuide step = sequence.guides.get(index);
        if (step.overlay == null) {
            step.overlay = sequence.defaultOverlay;
        }
        if (step.pointer == null) {
            step.pointer = sequence.defaultPointer;
        }
        step.player = this;
        step.show();
    }

    /** Closes the current step and shows the next one; after the last the sequence ends. */
    void next() {
        if (sequence == null) {
            return;
        }
        sequence.guides.get(index).cleanUpStep();
        index++;
        showStep();
    }

    @Override
    void onOverlayClick(View view) {
        super.onOverlayClick(view);
        if (player != null && player.sequence != null
                && player.sequence.continueMethod == Sequence.ContinueMethod.Overlay) {
            player.next();
        }
    }

    private void cleanUpStep() {
        player = null;
        super.cleanUp();
    }

    @Override
    public void cleanUp() {
        if (sequence != null && index < sequence.guides.size()) {
            sequence.guides.get(index).cleanUpStep();
        }
        sequence = null;
        super.cleanUp();
    }
}
