/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
 * only the members this app calls, in the generic form the app uses. Tabs of titles in a row; the
 * selected one is coloured, and an optional line marks it.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import java.util.List;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator<T> extends FrameLayout implements IPagerNavigator {
    private CommonNavigatorAdapter<T> adapter;
    private boolean adjustMode;
    private int selected;
    private LinearLayout titles;
    private IPagerIndicator indicator;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() { notifyDataSetChanged(); }
    };

    public CommonNavigator(Context context) { super(context); }

    public CommonNavigatorAdapter<T> getAdapter() { return adapter; }

    public void setAdapter(CommonNavigatorAdapter<T> adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** Titles share the width when true, else they scroll in a row. */
    public boolean getAdjustMode() { return adjustMode; }

    public void setAdjustMode(boolean adjustMode) { this.adjustMode = adjustMode; }

    public void updateDataList(List<T> data) { adapter.updateData(data); }

    @Override
    public void onAttachToMagicIndicator() { notifyDataSetChanged(); }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        if (adapter == null) return;
        titles = new LinearLayout(getContext());
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each title gets a fixed 24-pixel side padding from the navigator here, whatever
            // title view it is; in MagicIndicator the navigator leaves padding to the title views.
            title.setPadding(24, 0, 24, 0);
            titles.addView(title, lp);
        }
        indicator = adapter.getIndicator(getContext());
        if (adjustMode) {
            addView(titles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            HorizontalScrollView scroll = new HorizontalScrollView(getContext());
            scroll.setHorizontalScrollBarEnabled(false);
            scroll.addView(titles);
            addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (indicator instanceof View) addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (count > 0) onPageSelected(Math.min(selected, count - 1));
    }

    /**
     * The titles and the line switch at once here. In MagicIndicator, the navigator also follows
     * page scrolling through onPageScrolled and moves between titles gradually.
     */
    @Override
    public void onPageSelected(int position) {
        selected = position;
        if (titles == null) return;
        int count = titles.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titles.getChildAt(i);
            if (i == position) title.onSelected(i, count); else title.onDeselected(i, count);
        }
        if (indicator != null && position < count) indicator.onPageSelected(titles.getChildAt(position), position);
    }
}
