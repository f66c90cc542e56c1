/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
 * only the members this app calls, in the generic form the app uses. Tabs of titles in a row; the
 * selected one is coloured, and an optional line marks it.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    CharSequence getText();

    void setText(CharSequence text);

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
