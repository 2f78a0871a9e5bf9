// Stand-in for QuickSideBar's touch listener.
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {
    /** The finger is on another letter: the letter, its index and the finger's y in the bar. */
    void onLetterChanged(String letter, int position, float y);

    /** The finger went down on the bar (true) or left it (false). */
    void onLetterTouching(boolean touching);
}
