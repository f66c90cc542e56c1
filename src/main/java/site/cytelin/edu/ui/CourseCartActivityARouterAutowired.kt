/*
 * Copies the "cid" string extra from the activity's launching Intent into CourseCartActivity.cid
 * when ARouter injection runs.
 */
package site.cytelin.edu.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CourseCartActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as CourseCartActivity
        // A missing extra becomes an empty string, which onCreate rejects.
        substitute.cid = substitute.intent.getStringExtra("cid") ?: ""
    }
}
