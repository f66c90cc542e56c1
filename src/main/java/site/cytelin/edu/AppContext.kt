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
        // Set first, so getContext() works for everything run from here on.
        context = this
        ARouter.init(this)
        ActivityStack.init(this)
    }

    companion object {
        /**
         * Without this name the property getter would be getContext() too and clash with the
         * function below.
         */
        @get:JvmName("context")
        lateinit var context: Context
            private set

        @JvmStatic
        fun getContext(): Context = context

        /** Push messages reach the signed-in member through an alias of their name. */
        @JvmStatic
        fun updatePushAlias() {
            // A guest gets no alias, and the callback's outcome is ignored.
            if (UserContext.hasLogin()) PushAgent.getInstance(context).setAlias(UserContext.userName, ALIAS_TYPE) { _, _ -> }
        }

        private const val ALIAS_TYPE = "edu_member"
    }
}
