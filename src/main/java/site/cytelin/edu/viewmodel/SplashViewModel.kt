/*
 * Splash ViewModel whose apiService is filled by ARouter injection during init. Reading it before
 * injection assigns it throws UninitializedPropertyAccessException.
 */
package site.cytelin.edu.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import site.cytelin.edu.services.APIService

class SplashViewModel(application: Application) : AndroidViewModel(application) {

    @Autowired(name = "/service/api")
    lateinit var apiService: APIService

    init {
        ARouter.getInstance().inject(this)
    }

}
