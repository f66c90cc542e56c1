/*
 * Fills a CourseDetailActivity's fields from its intent extras.
 */
package site.cytelin.edu.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import site.cytelin.edu.services.api.vo.UnitCourseModel

// ARouter 按类名查找此注入器
class `CourseDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    /**
     * "unitModel" comes as the JSON that ARouter's SerializationService wrote for withObject.
     */
    override fun inject(target: Any) {
        // Resolves to JsonConvertService through the providers table.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as CourseDetailActivity
        // A missing unitModel extra leaves the field unchanged, while a missing tid or teacherid
        // sets its field to null.
        substitute.intent.getStringExtra("unitModel")?.let {
            substitute.unitModel = serializationService?.parseObject<UnitCourseModel>(it, UnitCourseModel::class.java)
        }
        substitute.tid = substitute.intent.getStringExtra("tid")
        // The extra is "teacherid", all lower case, as registered for "/course/detail".
        substitute.teacherId = substitute.intent.getStringExtra("teacherid")
    }
}
