/*
 * Fills UserNewRegActivity.userId from the launching intent's "uid" extra when ARouter calls
 * inject with that activity.
 */
package site.cytelin.edu.user

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter 按类名查找此注入器
class `UserNewRegActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws if target is any other type, so inject must receive this activity.
        val substitute: UserNewRegActivity = target as UserNewRegActivity
        substitute.userId = substitute.intent.getStringExtra("uid")

    }
}
