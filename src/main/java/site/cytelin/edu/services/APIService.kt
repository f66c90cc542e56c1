package site.cytelin.edu.services

import android.content.Context
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import site.cytelin.edu.R
import site.cytelin.edu.extensions.value
import site.cytelin.edu.services.api.EduServer
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.utils.isPhoneNumber

/**
 * The course server's client, found through ARouter at "/service/api".
 */
interface APIService : IProvider {
    fun eduServer(): EduServer

    /**
     * Sends an SMS code to the phone in [phoneField]: the code for a password change or a sign-in
     * when [resetLoginPwd], else the registration code. True when the server sent it; the code field
     * then takes the focus.
     */
    suspend fun sendSmsCode(phoneField: TextView, verifyField: TextView, resetLoginPwd: Boolean = false): Boolean {
        val phone = phoneField.value()
        // A bad number is rejected before any request is made.
        if (!phone.isPhoneNumber()) {
            toast("请输入正确的手机号")
            return false
        }
        val response = withContext(Dispatchers.IO) {
            // Any failure, network or parsing, becomes null and shows the network error.
            runCatching {
                if (resetLoginPwd) eduServer().sendSms(phone!!) else eduServer().sendRegSms(phone!!)
            }.getOrNull()
        }
        if (response == null) {
            toast("网络错误，请稍后重试")
            return false
        }
        // Only result 1 counts as sent. Otherwise the server's data text, when present, is shown.
        if (response.result != 1) {
            toast(response.data ?: "验证码发送失败")
            return false
        }
        toast("验证码已发送")
        verifyField.requestFocus()
        return true
    }
}

@Route(path = "/service/api")
class APIServiceImpl : APIService {
    private lateinit var server: EduServer

    /**
     * ARouter calls this on first use of the provider; eduServer() before it throws on the
     * lateinit.
     */
    override fun init(context: Context) {
        // Scalars comes first, so a String reply is read as plain text and other types go to Gson.
        server = Retrofit.Builder()
            .baseUrl(context.getString(R.string.server_url))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EduServer::class.java)
    }

    override fun eduServer(): EduServer = server
}

/**
 * ARouter builds the provider once and returns that instance on later calls.
 */
fun getApiService(): APIService = ARouter.getInstance().build("/service/api").navigation() as APIService
