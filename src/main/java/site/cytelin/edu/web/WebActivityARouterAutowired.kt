/*
 * When ARouter injects a WebActivity, copies the url and title extras from its launching Intent
 * onto its fields. ARouter finds this class by its name.
 */
package site.cytelin.edu.web

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * ARouter按类名查找的参数注入类，从Intent中读取url与title
 */
class `WebActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(`object`: Any?) {
    this.serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // The cast throws if the injected object is not a WebActivity.
    val target = `object` as WebActivity
    // A missing extra yields null, and WebActivity then finishes for lack of a url.
    target.url = target.intent.getStringExtra("url")
    target.title = target.intent.getStringExtra("title")
  }
}
