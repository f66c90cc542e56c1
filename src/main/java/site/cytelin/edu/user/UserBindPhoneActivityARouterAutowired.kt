/*
 * Copies the route's extras into UserBindPhoneActivity when it is injected: an int under
 * "results", and a UserModel rebuilt from the JSON under "data".
 */
package site.cytelin.edu.user

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import site.cytelin.edu.services.api.vo.UserModel

// ARouter 按类名查找此注入器
class `UserBindPhoneActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    /**
     * "data" comes as the JSON that ARouter's SerializationService wrote for withObject.
     */
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as UserBindPhoneActivity
        // When the extra is missing, the field keeps its current value.
        substitute.results = substitute.intent.getIntExtra("results", substitute.results)
        substitute.intent.getStringExtra("data")?.let {
            // This runs only when the extra is present; if no SerializationService is found, data
            // becomes null.
            substitute.data = serializationService?.parseObject<UserModel>(it, UserModel::class.java)
        }
    }
}
