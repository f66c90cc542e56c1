/*
 * Registers the "main" group's one page, the web page, which takes url and title as strings. The
 * same activity is also reachable as "/open/web".
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.enums.TypeKind
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import site.cytelin.edu.web.WebActivity

class `ARouter$$Group$$main` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/main/web"] = RouteMeta.build(RouteType.ACTIVITY, WebActivity::class.java, "/main/web", "main", hashMapOf("url" to TypeKind.STRING.ordinal, "title" to TypeKind.STRING.ordinal), -1, Int.MIN_VALUE)
    }
}
