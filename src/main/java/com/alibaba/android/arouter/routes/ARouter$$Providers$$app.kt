/*
 * Lets a provider be found by its interface instead of its path. The key is the interface's class
 * name, and the value is the same RouteMeta as in the service group.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.IProviderGroup
import site.cytelin.edu.services.APIService
import site.cytelin.edu.services.APIServiceImpl
import site.cytelin.edu.services.JsonConvertService

/**
 * Providers found by their interface: `ARouter.getInstance().navigation(SerializationService::class.java)`.
 */
class `ARouter$$Providers$$app` : IProviderGroup {
    override fun loadInto(providers: MutableMap<String, RouteMeta>) {
        providers[APIService::class.java.name] = RouteMeta.build(RouteType.PROVIDER, APIServiceImpl::class.java, "/service/api", "service", null, -1, Int.MIN_VALUE)
        // ARouter's withObject and the course detail injector look up SerializationService through
        // this entry, so it resolves to JsonConvertService.
        providers[SerializationService::class.java.name] = RouteMeta.build(RouteType.PROVIDER, JsonConvertService::class.java, "/service/json", "service", null, -1, Int.MIN_VALUE)
    }
}
