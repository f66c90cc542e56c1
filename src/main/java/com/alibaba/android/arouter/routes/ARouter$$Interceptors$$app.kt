package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.template.IInterceptor
import com.alibaba.android.arouter.facade.template.IInterceptorGroup
import site.cytelin.edu.user.LoginStateInterceptor

/**
 * Interceptors by priority: the login check for the "login" group.
 */
class `ARouter$$Interceptors$$app` : IInterceptorGroup {
    override fun loadInto(interceptors: MutableMap<Int, Class<out IInterceptor>>) {
        // The key is the priority, and each priority holds one interceptor.
        interceptors[1] = LoginStateInterceptor::class.java
    }
}
