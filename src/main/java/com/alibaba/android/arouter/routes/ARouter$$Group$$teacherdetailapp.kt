package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import site.cytelin.edu.ui.fragments.teacher.detail.TeacherDetailActivity

class `ARouter$$Group$$teacherdetailapp` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/teacherdetailapp/main"] = RouteMeta.build(RouteType.ACTIVITY, TeacherDetailActivity::class.java, "/teacherdetailapp/main", "teacherdetailapp", hashMapOf("tid" to 8, "teacherid" to 8, "rank" to 8, "tmodel" to 11), -1, Int.MIN_VALUE)
    }
}
