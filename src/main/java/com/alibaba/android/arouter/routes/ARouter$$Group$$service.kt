/*
 * Registers the two providers under "service": the course server client and the JSON converter.
 * ARouter creates a provider on first lookup, calls its init and keeps that instance, so
 * APIServiceImpl builds its Retrofit client once.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import site.cytelin.edu.services.APIServiceImpl
import site.cytelin.edu.services.JsonConvertService

class `ARouter$$Group$$service` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/service/api"] = RouteMeta.build(RouteType.PROVIDER, APIServiceImpl::class.java, "/service/api", "service", null, -1, Int.MIN_VALUE)
        atlas["/service/json"] = RouteMeta.build(RouteType.PROVIDER, JsonConvertService::class.java, "/service/json", "service", null, -1, Int.MIN_VALUE)
    }
}
