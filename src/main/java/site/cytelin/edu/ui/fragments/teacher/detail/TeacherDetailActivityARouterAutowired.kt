/*
 * Performs ARouter field injection for TeacherDetailActivity. inject copies the tid, teacherid and
 * rank string extras straight from the launching intent. It also deserializes the tmodel extra
 * into a TeacherModel through the registered SerializationService.
 */
package site.cytelin.edu.ui.fragments.teacher.detail

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import site.cytelin.edu.services.api.vo.TeacherModel

// ARouter finds this injector by the activity's class name plus "$$ARouter$$Autowired"
class `TeacherDetailActivity$$ARouter$$Autowired`: ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        // The service is looked up on every inject call; without one, tmodel stays untouched and
        // only an error is logged.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as TeacherDetailActivity
        substitute.tid = substitute.intent.getStringExtra("tid")
        substitute.teacherId = substitute.intent.getStringExtra("teacherid")
        substitute.rank = substitute.intent.getStringExtra("rank")
        if (null != serializationService) {
            // The anonymous TypeWrapper captures the nullable TeacherModel type for the parser.
            substitute.tmodel = serializationService!!.parseObject(substitute.intent.getStringExtra("tmodel"), object : TypeWrapper<TeacherModel?>() {}.type)
        } else {
            Log.e("ARouter::", "You want automatic inject the field 'tmodel' in class 'TeacherDetailActivity' , then you should implement 'SerializationService' to support object auto inject!")
        }
    }
}
