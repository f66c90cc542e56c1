package site.cytelin.edu.user

import com.alibaba.android.arouter.facade.template.ISyringe

// ARouter 按类名查找此注入器
class `UserNewLoginActivity$$ARouter$$Autowired` : ISyringe {
    /**
     * Fills the route the login interceptor replaced, so the login screen can open it afterwards.
     */
    override fun inject(target: Any) {
        val substitute = target as UserNewLoginActivity
        // Either extra may be absent, leaving targetUri or targetBundle null.
        substitute.targetUri = substitute.intent.getStringExtra("target_uri")
        substitute.targetBundle = substitute.intent.getBundleExtra("target_args")
    }
}
