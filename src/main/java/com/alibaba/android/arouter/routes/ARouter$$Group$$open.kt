/*
 * Registers the "open" group: sign-in, registration, password recovery and the web page.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.enums.TypeKind
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import site.cytelin.edu.user.UserFindPasswordActivity
import site.cytelin.edu.user.UserNewLoginActivity
import site.cytelin.edu.user.UserNewRegActivity
import site.cytelin.edu.web.WebActivity

class `ARouter$$Group$$open` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // This path and "/open/user/login" lead to the same sign-in activity with the same extras,
        // so either may be used. target_uri is a string and target_args a parcelable.
        atlas["/open/user/new/login"] = RouteMeta.build(RouteType.ACTIVITY, UserNewLoginActivity::class.java, "/open/user/new/login", "open", hashMapOf("target_uri" to TypeKind.STRING.ordinal, "target_args" to TypeKind.PARCELABLE.ordinal), -1, Int.MIN_VALUE)
        atlas["/open/user/login"] = RouteMeta.build(RouteType.ACTIVITY, UserNewLoginActivity::class.java, "/open/user/login", "open", hashMapOf("target_uri" to TypeKind.STRING.ordinal, "target_args" to TypeKind.PARCELABLE.ordinal), -1, Int.MIN_VALUE)
        atlas["/open/user/new/reg"] = RouteMeta.build(RouteType.ACTIVITY, UserNewRegActivity::class.java, "/open/user/new/reg", "open", hashMapOf("uid" to TypeKind.STRING.ordinal), -1, Int.MIN_VALUE)
        // Password recovery takes no extras, so its parameter map is null.
        atlas["/open/user/find"] = RouteMeta.build(RouteType.ACTIVITY, UserFindPasswordActivity::class.java, "/open/user/find", "open", null, -1, Int.MIN_VALUE)
        // Same activity and extras as "/main/web". MessageItemHolder opens messages through this
        // path with url and title.
        atlas["/open/web"] = RouteMeta.build(RouteType.ACTIVITY, WebActivity::class.java, "/open/web", "open", hashMapOf("url" to TypeKind.STRING.ordinal, "title" to TypeKind.STRING.ordinal), -1, Int.MIN_VALUE)
    }
}
