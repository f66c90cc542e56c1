/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
 * only the members this app calls, in the generic form the app uses. Tabs of titles in a row; the
 * selected one is coloured, and an optional line marks it.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    /** Moves the mark under the title view at [position]. */
    void onPageSelected(android.view.View titleView, int position);
}
