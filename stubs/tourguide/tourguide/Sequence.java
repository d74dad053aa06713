// Stand-in for TourGuide's Sequence (tourguide.tourguide; the library is not served here): guides played one after another.
package tourguide.tourguide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sequence {

    /**
     * Only Overlay exists in this stub. TourGuide's enum also has OverlayListener.
     */
    public enum ContinueMethod { Overlay }

    final List<ChainTourGuide> guides;
    final Overlay defaultOverlay;
    final Pointer defaultPointer;
    final ContinueMethod continueMethod;

    Sequence(SequenceBuilder builder) {
        guides = builder.guides;
        defaultOverlay = builder.defaultOverlay;
        defaultPointer = builder.defaultPointer;
        continueMethod = builder.continueMethod;
    }

    public static class SequenceBuilder {

        private final List<ChainTourGuide> guides = new ArrayList<>();
        private Overlay defaultOverlay;
        private Pointer defaultPointer;
        private ContinueMethod continueMethod = ContinueMethod.Overlay;

        public SequenceBuilder add(ChainTourGuide... guides) {
            this.guides.addAll(Arrays.asList(guides));
            return this;
        }

        public SequenceBuilder setDefaultOverlay(Overlay overlay) {
            this.defaultOverlay = overlay;
            return this;
        }

        public SequenceBuilder setDefaultPointer(Pointer pointer) {
            this.defaultPointer = pointer;
            return this;
        }

        public SequenceBuilder setContinueMethod(ContinueMethod method) {
            this.continueMethod = method;
            return this;
        }

        public Sequence build() {
            return new Sequence(this);
        }
    }
}
