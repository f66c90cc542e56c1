/*
 * Keeps pages and tab titles in step by pushing the same list to a fragment adapter and a
 * navigator adapter. Subclasses inherit update, which refreshes the fragment adapter first.
 */
package site.cytelin.edu.extensions

import androidx.viewpager2.adapter.SHFragmentAdapter

import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

abstract class DataUpdater<T>(
    private val navigatorAdapter: CommonNavigatorAdapter<T>,
    private val fragmentAdapter: SHFragmentAdapter<T>,
    private val navigator: IPagerNavigator,
) {

    fun update(data: List<T>) {
        fragmentAdapter.updateData(data)
        navigatorAdapter.updateData(data)
    }
}
