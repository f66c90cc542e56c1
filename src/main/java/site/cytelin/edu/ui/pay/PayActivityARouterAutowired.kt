/*
 * Fills PayActivity.chooseList from the "payList" string extra by parsing it with ARouter's
 * SerializationService. A TypeWrapper subclass keeps the List<UnitCourseModel> generic type
 * available at run time, so the parser can build the right elements.
 */
package site.cytelin.edu.ui.pay

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import site.cytelin.edu.services.api.vo.UnitCourseModel

class `PayActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        // Looked up on every inject call. Without a registered service, the field stays unchanged
        // and an error is logged.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as PayActivity
        if (null != serializationService) {
            target.chooseList = serializationService!!.parseObject<List<UnitCourseModel>>(target.intent.getStringExtra("payList"), object : TypeWrapper<List<UnitCourseModel>>() {}.type)
        } else {
            Log.e("ARouter::", "You want automatic inject the field 'chooseList' in class 'PayActivity' , then you should implement 'SerializationService' to support object auto inject!")
        }
    }
}
