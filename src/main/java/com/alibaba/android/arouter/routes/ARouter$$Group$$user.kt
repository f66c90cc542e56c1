/*
 * Gives the "user" group its only route, the phone binding page. It has the same extras as
 * "/app/user/bind/phone": results as an int and data as a serialized object.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.enums.TypeKind
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import site.cytelin.edu.user.UserBindPhoneActivity

class `ARouter$$Group$$user` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/user/bindPhone"] = RouteMeta.build(RouteType.ACTIVITY, UserBindPhoneActivity::class.java, "/user/bindPhone", "user", hashMapOf("results" to TypeKind.INT.ordinal, "data" to TypeKind.OBJECT.ordinal), -1, Int.MIN_VALUE)
    }
}
