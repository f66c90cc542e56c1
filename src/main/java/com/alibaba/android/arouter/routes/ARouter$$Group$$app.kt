/*
 * Fills ARouter's route map for the "app" group. Each path maps to a RouteMeta that names an
 * activity, repeats the path and group, lists the extras the page takes, and gives priority -1 and
 * extra Int.MIN_VALUE. ARouter calls loadInto once the root table sends a path of this group here.
 * The path's first segment, the group string and the root key all read "app", and a path whose
 * fields disagree would not be found.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.enums.TypeKind
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import site.cytelin.edu.HomeActivity
import site.cytelin.edu.SearchActivity
import site.cytelin.edu.ui.AboutActivity
import site.cytelin.edu.ui.CustomerServiceActivity
import site.cytelin.edu.ui.ReportActivity
import site.cytelin.edu.ui.SettingAccountActivity
import site.cytelin.edu.ui.fragments.teacher.detail.TeacherDetailActivity
import site.cytelin.edu.ui.pay.PayActivity
import site.cytelin.edu.ui.pay.PayCheckOrderActivity
import site.cytelin.edu.ui.pay.PayCheckOrderDetailActivity
import site.cytelin.edu.ui.pay.PaySuccessActivity
import site.cytelin.edu.user.UserAccountWrittenActivity
import site.cytelin.edu.user.UserBindPhoneActivity
import site.cytelin.edu.user.UserModifyPasswordActivity
import site.cytelin.edu.user.UserModifyPhoneActivity

class `ARouter$$Group$$app` : IRouteGroup {
    /**
     * Each value in a parameter map is a TypeKind ordinal, not the TypeKind itself. ARouter uses
     * it to convert the matching query value when a page is opened from a URI.
     */
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/app/home"] = RouteMeta.build(RouteType.ACTIVITY, HomeActivity::class.java, "/app/home", "app", null, -1, Int.MIN_VALUE)
        atlas["/app/user/password/edit"] = RouteMeta.build(RouteType.ACTIVITY, UserModifyPasswordActivity::class.java, "/app/user/password/edit", "app", null, -1, Int.MIN_VALUE)
        atlas["/app/user/phone/edit"] = RouteMeta.build(RouteType.ACTIVITY, UserModifyPhoneActivity::class.java, "/app/user/phone/edit", "app", null, -1, Int.MIN_VALUE)
        // Same page and extras as "/user/bindPhone" in the user group.
        atlas["/app/user/bind/phone"] = RouteMeta.build(RouteType.ACTIVITY, UserBindPhoneActivity::class.java, "/app/user/bind/phone", "app", hashMapOf("results" to TypeKind.INT.ordinal, "data" to TypeKind.OBJECT.ordinal), -1, Int.MIN_VALUE)
        atlas["/app/user/account/written"] = RouteMeta.build(RouteType.ACTIVITY, UserAccountWrittenActivity::class.java, "/app/user/account/written", "app", null, -1, Int.MIN_VALUE)
        atlas["/app/setting/account"] = RouteMeta.build(RouteType.ACTIVITY, SettingAccountActivity::class.java, "/app/setting/account", "app", null, -1, Int.MIN_VALUE)
        atlas["/app/setting/about"] = RouteMeta.build(RouteType.ACTIVITY, AboutActivity::class.java, "/app/setting/about", "app", null, -1, Int.MIN_VALUE)
        // payList is an OBJECT extra, so it travels as serialized text rather than as a
        // parcelable.
        atlas["/app/pay"] = RouteMeta.build(RouteType.ACTIVITY, PayActivity::class.java, "/app/pay", "app", hashMapOf("payList" to TypeKind.OBJECT.ordinal), -1, Int.MIN_VALUE)
        atlas["/app/pay/success"] = RouteMeta.build(RouteType.ACTIVITY, PaySuccessActivity::class.java, "/app/pay/success", "app", null, -1, Int.MIN_VALUE)
        // PayCheckOrderActivity is also registered as "/login/order" in the login group.
        atlas["/app/order/index"] = RouteMeta.build(RouteType.ACTIVITY, PayCheckOrderActivity::class.java, "/app/order/index", "app", null, -1, Int.MIN_VALUE)
        atlas["/app/order/pay/detail"] = RouteMeta.build(RouteType.ACTIVITY, PayCheckOrderDetailActivity::class.java, "/app/order/pay/detail", "app", hashMapOf("orderIds" to TypeKind.INT.ordinal), -1, Int.MIN_VALUE)
        // Same page and extras as "/teacherdetailapp/main". tmodel is an OBJECT, which ARouter
        // passes as JSON through its SerializationService.
        atlas["/app/teach/detail"] = RouteMeta.build(RouteType.ACTIVITY, TeacherDetailActivity::class.java, "/app/teach/detail", "app", hashMapOf("tid" to TypeKind.STRING.ordinal, "teacherid" to TypeKind.STRING.ordinal, "rank" to TypeKind.STRING.ordinal, "tmodel" to TypeKind.OBJECT.ordinal), -1, Int.MIN_VALUE)
        atlas["/app/search"] = RouteMeta.build(RouteType.ACTIVITY, SearchActivity::class.java, "/app/search", "app", null, -1, Int.MIN_VALUE)
        atlas["/app/customer"] = RouteMeta.build(RouteType.ACTIVITY, CustomerServiceActivity::class.java, "/app/customer", "app", null, -1, Int.MIN_VALUE)
        atlas["/app/report"] = RouteMeta.build(RouteType.ACTIVITY, ReportActivity::class.java, "/app/report", "app", null, -1, Int.MIN_VALUE)
    }
}
