// Stand-in for Steppers' OnFinishAction (me.drozdzynski.library.steppers; the library is not served here).
package me.drozdzynski.library.steppers;

/** Called when the last step is continued. */
public interface OnFinishAction {
    void onFinish();
}
