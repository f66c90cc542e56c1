package site.cytelin.edu.backlayout;

/**
 * What an activity that can be closed by a swipe from its left edge offers.
 */
public interface SwipeBackActivityBase {
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /**
     * Slides the page away without a drag, then finishes it.
     */
    void scrollToFinishActivity();
}
