/*
 * Registers the "login" group: the cart, order list, coupons, message center and watch history
 * pages. Only the cart takes an extra, cid, as a string.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.enums.TypeKind
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import site.cytelin.edu.ui.CouponActivity
import site.cytelin.edu.ui.CourseCartActivity
import site.cytelin.edu.ui.MessageCenterActivity
import site.cytelin.edu.ui.PlayHistoryActivity
import site.cytelin.edu.ui.pay.PayCheckOrderActivity

class `ARouter$$Group$$login` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // A URI query value for cid stays a string, since its kind is STRING.
        atlas["/login/buy/list"] = RouteMeta.build(RouteType.ACTIVITY, CourseCartActivity::class.java, "/login/buy/list", "login", hashMapOf("cid" to TypeKind.STRING.ordinal), -1, Int.MIN_VALUE)
        // Same activity as "/app/order/index"; the two paths differ only in their group.
        atlas["/login/order"] = RouteMeta.build(RouteType.ACTIVITY, PayCheckOrderActivity::class.java, "/login/order", "login", null, -1, Int.MIN_VALUE)
        atlas["/login/coupon"] = RouteMeta.build(RouteType.ACTIVITY, CouponActivity::class.java, "/login/coupon", "login", null, -1, Int.MIN_VALUE)
        atlas["/login/msgcenter"] = RouteMeta.build(RouteType.ACTIVITY, MessageCenterActivity::class.java, "/login/msgcenter", "login", null, -1, Int.MIN_VALUE)
        atlas["/login/watch/history"] = RouteMeta.build(RouteType.ACTIVITY, PlayHistoryActivity::class.java, "/login/watch/history", "login", null, -1, Int.MIN_VALUE)
    }
}
