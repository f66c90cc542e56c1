/*
 * Gives a MagicIndicator a new CommonNavigator whose titles come from a
 * CoursesCategoryNavigatorAdapter bound to clickBlock, and returns that navigator to the caller.
 */
package site.cytelin.edu.extensions

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import site.cytelin.edu.CoursesCategory

/**
 *
 * @param clickBlock 标题点击回调
 * @return CommonNavigator<CoursesCategory>
 */
fun MagicIndicator.initWithCoursesCategory(clickBlock: (Int, CoursesCategory) -> Unit): CommonNavigator<CoursesCategory> {
    val commonNavigator = CommonNavigator<CoursesCategory>(context)


    val navigatorAdapter = CoursesCategoryNavigatorAdapter(clickBlock)

    commonNavigator.adapter = navigatorAdapter

    navigator = commonNavigator

    return commonNavigator
}
