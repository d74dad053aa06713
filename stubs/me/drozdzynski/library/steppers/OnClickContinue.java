// Stand-in for Steppers' OnClickContinue (me.drozdzynski.library.steppers; the library is not served here).
package me.drozdzynski.library.steppers;

/** Called when a step's continue button is pressed, before the next step shows. */
public interface OnClickContinue {
    void onClick();
}
