/*
 * Maps each route group name to the class that fills that group's paths. ARouter loads only this
 * map at start, and loads a group's class when a path in it is first used.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/**
 * The route table's root, as arouter-compiler writes it: each group with the class that loads it.
 */
class `ARouter$$Root$$app` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        // A group left out of this map makes every path in it unreachable.
        routes["app"] = `ARouter$$Group$$app`::class.java
        routes["course"] = `ARouter$$Group$$course`::class.java
        routes["login"] = `ARouter$$Group$$login`::class.java
        routes["main"] = `ARouter$$Group$$main`::class.java
        routes["open"] = `ARouter$$Group$$open`::class.java
        routes["service"] = `ARouter$$Group$$service`::class.java
        routes["teacherdetailapp"] = `ARouter$$Group$$teacherdetailapp`::class.java
        routes["user"] = `ARouter$$Group$$user`::class.java
    }
}
