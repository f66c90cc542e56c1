/*
 * Injector for SplashViewModel. inject casts its argument to SplashViewModel, so any other object
 * throws ClassCastException. It then assigns apiService from the "/service/api" route, which
 * matches the @Autowired name.
 */
package site.cytelin.edu.viewmodel

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import site.cytelin.edu.services.APIService

// ARouter locates this injector by the "<target>$$ARouter$$Autowired" class name
class `SplashViewModel$$ARouter$$Autowired` :ISyringe{
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        `object` as SplashViewModel
        `object`.apiService = ARouter.getInstance().build("/service/api").navigation() as APIService
    }
}
