/*
 * Builds the tab titles for a magic-indicator navigator over CoursesCategory items. Each title is
 * a scaling text view labelled with the category's name, and tapping it passes the tapped index
 * and item to the callback given at construction.
 */
package site.cytelin.edu.extensions

import android.content.Context
import android.graphics.Color

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView

import site.cytelin.edu.CoursesCategory

class CoursesCategoryNavigatorAdapter(private val clickBlock: (Int, CoursesCategory) -> Unit) :
    CommonNavigatorAdapter<CoursesCategory>() {

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val title = ScaleTransitionPagerTitleView(context)
        title.textSize = 18f
        title.selectedColor = Color.parseColor("#E64919")
        title.normalColor = Color.parseColor("#333333")

        title.text = getTitleText(index)
        title.setOnClickListener {
            clickBlock.invoke(index, getItemData(index))
        }
        return title
    }

    override fun getTitleText(position: Int): CharSequence {
        return getItemData(position).name
    }

    /**
     * Returning null means no indicator is drawn under the titles, so the selected tab shows only
     * through its title's color.
     */
    override fun getIndicator(context: Context): IPagerIndicator? {
        return null
    }
}
