/*
 * Gives the "teacherdetailapp" group its only route, the teacher detail page. It has the same
 * extras as "/app/teach/detail" (tid, teacherid and rank as strings, tmodel as a serialized
 * object), so either path opens it alike.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.enums.TypeKind
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import site.cytelin.edu.ui.fragments.teacher.detail.TeacherDetailActivity

class `ARouter$$Group$$teacherdetailapp` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/teacherdetailapp/main"] = RouteMeta.build(RouteType.ACTIVITY, TeacherDetailActivity::class.java, "/teacherdetailapp/main", "teacherdetailapp", hashMapOf("tid" to TypeKind.STRING.ordinal, "teacherid" to TypeKind.STRING.ordinal, "rank" to TypeKind.STRING.ordinal, "tmodel" to TypeKind.OBJECT.ordinal), -1, Int.MIN_VALUE)
    }
}
