/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
 * only the members this app calls, in the generic form the app uses. Tabs of titles in a row; the
 * selected one is coloured, and an optional line marks it.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import java.util.ArrayList;
import java.util.List;

public abstract class CommonNavigatorAdapter<T> {
    private final DataSetObservable observable = new DataSetObservable();
    private final List<T> data = new ArrayList<>();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    public abstract CharSequence getTitleText(int position);

    /**
     * Size of the stored list here; in MagicIndicator getCount is abstract.
     */
    public int getCount() { return data.size(); }

    public T getItemData(int index) { return data.get(index); }

    public void updateData(List<T> items) {
        data.clear();
        if (items != null) data.addAll(items);
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) { observable.registerObserver(observer); }

    public void unregisterDataSetObserver(DataSetObserver observer) { observable.unregisterObserver(observer); }
}
