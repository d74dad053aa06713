// Stand-in for MaterialScrollBar's INameableAdapter (com.turingtechnologies.materialscrollbar; the library is not served here).
package com.turingtechnologies.materialscrollbar;

/** An adapter that names each element by a character, shown by the AlphabetIndicator while dragging. */
public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
