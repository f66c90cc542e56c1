/*
 * Binds a ViewPager2 and a MagicIndicator to one list of items. The items drive a fragment
 * adapter, which makes the pages and their ids, and a navigator adapter, which makes the tab
 * titles and the indicator from the given factories. The navigator gets its adapter and is
 * attached to the indicator before the pager gets its adapter. Then ViewPagerHelper.bind links the
 * two, and both adapters and the navigator go into the returned DataUpdater.
 */
package site.cytelin.edu.extensions

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.SHFragmentAdapter
import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import site.cytelin.edu.ui.helpers.allowIncludeHScroll
import site.cytelin.edu.utils.IdFetcher

/**
 * @param indicator 导航指示器
 * @param fragmentManager 推荐使用childFragmentManager, 不同情况会有不同的表现
 * @param lifecycle 生命周期感应
 * @param titleCreator 标签的创建函数
 * @param includeHScroll 是否兼容横向滚动列表，默认开启
 * @return 返回一个数据更新器
 */
fun <T> ViewPager2.bindStaticData(
    indicator: MagicIndicator,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    titleMapper: (T) -> CharSequence = { it.toString() },
    fragCreator: (pos: Int, item: T) -> Fragment,
    titleCreator: (context: Context, pos: Int, item: T) -> IPagerTitleView = { context, _, _ ->
        ColorTransitionPagerTitleView(context).apply {
            textSize = 14f
            selectedColor = Color.parseColor("#E64919")
            normalColor = Color.parseColor("#666666")
        }
    },
    indicatorCreator: (context: Context) -> IPagerIndicator = { context ->
        LinePagerIndicator(context).apply {
            startInterpolator = AccelerateInterpolator()
            endInterpolator = DecelerateInterpolator(1.6f)
            setColors(Color.parseColor("#E64919"))
        }
    },
    navigator: (context: Context) -> CommonNavigator<T> = {
        CommonNavigator<T>(context).apply { adjustMode = true }
    },
    includeHScroll: Boolean = true,
): DataUpdater<T> {
    // Runs before any adapter is set, and is skipped only when the caller passes false.
    if (includeHScroll) {
        allowIncludeHScroll()
    }
    // One fetcher serves both getItemId and containsItem, so both ask the same object for an
    // item's id.
    val idFetcher = IdFetcher(1L)
    val adapter = object : SHFragmentAdapter<T>(fragmentManager, lifecycle) {
        override fun createFragment(position: Int): Fragment {
            // The fragment comes from the item at this position, not from the position alone.
            return fragCreator(position, getItemData(position))
        }

        override fun getItemId(position: Int): Long {
            return idFetcher.fetchObjId(getItemData(position))
        }

        // Scans the whole data set on each call, and returns false for an id that no current item
        // gives.
        override fun containsItem(itemId: Long): Boolean {
            return mDataSet.any { item ->
                idFetcher.fetchObjId(item) == itemId
            }
        }
    }
    val adapterForNav = object : CommonNavigatorAdapter<T>() {
        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            // Whatever text the creator sets is replaced on the next line, so titleMapper always
            // decides the tab text.
            val titleView = titleCreator(context, index, getItemData(index))
            titleView.text = getTitleText(index)
            // Title views that are not Views get no tag and no click handling.
            if (titleView is View) {
                // 记录页码，点击标签时切换到对应页
                titleView.setValue3(index)
                titleView.setOnClickListener {
                    // Reads the index stored on the view instead of the captured one, and does
                    // nothing if the tag is missing.
                    val pos = it.getValue3<Int>()
                    if (null != pos) {
                        this@bindStaticData.setCurrentItem(pos)
                    }
                }
            }
            return titleView
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            return indicatorCreator(context)
        }

        override fun getTitleText(position: Int): CharSequence {
            return titleMapper(getItemData(position))
        }
    }

    // The navigator is built with the pager's context.
    val commonNavigator = navigator(this.context)
    commonNavigator.adapter = adapterForNav
    indicator.navigator = commonNavigator
    setAdapter(adapter)
    // Needs the navigator set on the indicator and the adapter set on the pager first.
    ViewPagerHelper.bind(indicator, this)
    // indicator.navigator here is the commonNavigator set above.
    return object : DataUpdater<T>(adapterForNav, adapter, indicator.navigator) {}
}
