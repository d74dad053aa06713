// Stand-in for TourGuide's Pointer (tourguide.tourguide; the library is not served here): the colour of the target marker.
package tourguide.tourguide;

public class Pointer {

    int color = 0xffffffff;

    public Pointer setColor(int color) {
        this.color = color;
        return this;
    }
}
