/*
 * Shows a splash screen, checks whether the stored login is still valid, and then opens home or
 * the privacy dialog. onCreate resets app state and starts the init-data load first. A coroutine
 * then checks the session on the IO dispatcher and waits up to a second for splash resources. It
 * shows the first splash image for three seconds, awaits the init data, and finally branches on
 * the privacy-agreement flag.
 */
package site.cytelin.edu

import android.os.Bundle
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.extensions.navigationAndFinish
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.ui.dialogs.PrivacyPolicyDialog
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.UserContext

class SplashActivity : CoreActivity() {

    /**
     * Reused by the Glide request below so the splash bitmap cross-fades in instead of appearing
     * abruptly.
     */
    private var factory: DrawableCrossFadeFactory =
        DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()

    override fun enableSliding() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        AppData.resetState()
        AppContext.updatePushAlias()
        // Started before the coroutine so loading overlaps the login check and splash delays; a
        // null result skips the later await.
        val initData = AppData.updateAppInitDataAsync()
        launch {
            if (UserContext.hasLogin()) {
                // A zero result means the account is signed in on another device
                val signedInElsewhere = withContext(Dispatchers.IO) {
                    // Any network or parsing failure yields false, so a failed check keeps the
                    // user logged in.
                    runCatching {
                        getApiService().eduServer().userDetail(
                            UserContext.userName,
                            UserContext.userToken
                        ).result == 0
                    }.getOrDefault(false)
                }
                if (signedInElsewhere) {
                    toast("您己在其它设备登录，请重新登录！")
                    UserContext.setCurrentUser(null)
                }
            }


            // One fixed wait for splash resources to arrive, with no retry; a still-missing value
            // means no image is shown.
            if (AppData.splashResourceLiveData().value == null) {
                delay(1000)
            }

            val splashResources = AppData.splashResourceLiveData().value
            // Only the first resource's image is used, and the extra three-second hold happens
            // only when an image was loaded.
            if (splashResources != null && splashResources.isNotEmpty()) {
                Glide.with(this@SplashActivity).asBitmap()
                    .load(toRealUrl(splashResources[0].img))
                    .transition(BitmapTransitionOptions.withCrossFade(factory))
                    .into(findViewById<ImageView>(R.id.splash_image))

                delay(3000)
            }
            initData?.await()
            val agreed = AppSetting.privacyAgreed.value
            // While the flag is still null, neither navigation nor the dialog happens, so the
            // activity stays on the splash screen.
            if (agreed != null) {
                showHomeOrPrivacyPolicy(agreed)
            }
        }
    }

    private fun showHomeOrPrivacyPolicy(agreed: Boolean) {
        if (agreed) {
            ARouter.getInstance()
                .build("/app/home")
                .navigationAndFinish(this)
        } else {
            // The dialog gets an empty callback, so this branch itself never navigates onward.
            PrivacyPolicyDialog {
            }.show(supportFragmentManager, "SplashActivity")
        }
    }

    override fun finish() {
        // Called before super.finish so the fade animations apply to this activity's exit.
        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out)
        super.finish()
    }
}
