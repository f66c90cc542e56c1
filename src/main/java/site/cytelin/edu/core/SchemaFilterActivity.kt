/*
 * Routes an incoming link. onCreate waits for app init data before navigating, and a link
 * delivered again through onNewIntent is routed at once. Each navigation finishes this activity on
 * arrival.
 */
package site.cytelin.edu.core

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import site.cytelin.edu.AppData
import site.cytelin.edu.extensions.navigationAndFinish

/**
 *
 * Schema入口：在主线程等待App初始化数据更新完成后，
 * 再通过ARouter跳转到Schema对应的页面并关闭自身。
 *
 */
class SchemaFilterActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalScope.launch(Dispatchers.Main) {
            // When updateAppInitDataAsync returns null there is nothing to await, and routing goes
            // ahead immediately.
            AppData.updateAppInitDataAsync()?.await()
            // An intent without data leaves the activity open, since only a navigation finishes
            // it.
            intent.data?.let {
                ARouter.getInstance()
                        .build(it)
                        .navigationAndFinish(this@SchemaFilterActivity)
            }
        }
    }

    /**
     * 如果设置单例模式需要监听此回调
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.data?.let {
            ARouter.getInstance()
                    .build(it)
                    .navigationAndFinish(this)
        }
    }

    /**
     * 屏蔽返回键
     */
    override fun onBackPressed() {
    }

}
