/*
 * Intercepts ARouter navigation and sends routes in the "login" group to the new login page while
 * the user is not logged in. The original path and a copy of its arguments ride along as extras so
 * the caller's target is kept. Every other postcard, including a null one, continues unchanged.
 */
package site.cytelin.edu.user

import android.content.Context
import android.os.Bundle

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor

class LoginStateInterceptor: IInterceptor {

    override fun init(context: Context?) {

    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        postcard?.let {
            // 拦截未登录的postcard
            // 替换路由,没登录直接替换成登录页面
            if(it.group == "login" && !UserContext.hasLogin()) {
                // The extras are copied before target_uri is added, so target_args holds only the
                // caller's arguments.
                it.extras.run {
                    val bundle = Bundle()
                    bundle.putAll(this)

                    it.withString("target_uri", it.path)
                    it.withBundle("target_args", bundle)
                    it.setPath("/open/user/new/login")
                    it.setGroup("open")
                    it.setDestination(UserNewLoginActivity::class.java)

                    callback?.onContinue(it)
                }
                // Returning here keeps onContinue from being called a second time for a redirected
                // postcard.
                return
            }
        }
        callback?.onContinue(postcard)
    }
}
