package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import site.cytelin.edu.HomeActivity

class `ARouter$$Group$$app` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/app/home"] = RouteMeta.build(RouteType.ACTIVITY, HomeActivity::class.java, "/app/home", "app", null, -1, Int.MIN_VALUE)
    }
}
