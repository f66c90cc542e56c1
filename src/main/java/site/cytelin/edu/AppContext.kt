package site.cytelin.edu

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.umeng.message.PushAgent
import site.cytelin.edu.core.ActivityStack
import site.cytelin.edu.user.UserContext

/**
 * The Application: sets up ARouter, the activity stack and Umeng push for the whole process.
 */
class AppContext : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        ARouter.init(this)
        ActivityStack.init(this)
        updatePushAlias()
    }

    companion object {
        @get:JvmName("context")
        lateinit var context: Context
            private set

        @JvmStatic
        fun getContext(): Context = context

        /**
         * Push messages reach the signed-in member through an alias of their name; signed out,
         * the alias of the last member is removed.
         */
        @JvmStatic
        fun updatePushAlias() {
            val pushAgent = PushAgent.getInstance(context)
            val name = if (UserContext.hasLogin()) UserContext.getUserName() else null
            val prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE)
            val previous = prefs.getString("alias", null)
            if (previous != null && previous != name) {
                pushAgent.deleteAlias(previous, ALIAS_TYPE) { _, _ -> }
            }
            if (name != null) {
                pushAgent.setAlias(name, ALIAS_TYPE) { _, _ -> }
            }
            prefs.edit().putString("alias", name).apply()
        }

        private const val ALIAS_TYPE = "edu_member"
    }
}
