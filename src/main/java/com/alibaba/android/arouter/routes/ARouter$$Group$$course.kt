/*
 * Registers the "course" group's two pages with the extras each reads. unitModel arrives as JSON
 * and is turned back into a UnitCourseModel by the course detail page's injector.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.enums.TypeKind
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import site.cytelin.edu.ui.CourseDetailActivity
import site.cytelin.edu.video.CourseWatchActivity

class `ARouter$$Group$$course` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // tid and teacherid are strings, matching what the injector reads with getStringExtra.
        atlas["/course/detail"] = RouteMeta.build(RouteType.ACTIVITY, CourseDetailActivity::class.java, "/course/detail", "course", hashMapOf("unitModel" to TypeKind.OBJECT.ordinal, "tid" to TypeKind.STRING.ordinal, "teacherid" to TypeKind.STRING.ordinal), -1, Int.MIN_VALUE)
        atlas["/course/watch"] = RouteMeta.build(RouteType.ACTIVITY, CourseWatchActivity::class.java, "/course/watch", "course", hashMapOf("cid" to TypeKind.STRING.ordinal, "tname" to TypeKind.STRING.ordinal), -1, Int.MIN_VALUE)
    }
}
