/*
 * Builds the rows of the "mine" settings screen as LiveData and fills them once, from a coroutine
 * started when the view model is created. The view model is its own coroutine scope on the main
 * dispatcher, so the launch runs on the main thread and can assign the LiveData value directly.
 * The list mixes SettingItemData rows with a LineItemData divider, so whatever renders it must
 * handle both types.
 */
package site.cytelin.edu.ui.fragments.mine

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import site.cytelin.edu.AppData
import site.cytelin.edu.R
import site.cytelin.edu.extensions.getDp
import site.cytelin.edu.ui.binders.LineItemData
import site.cytelin.edu.ui.binders.SettingItemData

class MineViewModel : ViewModel(), CoroutineScope by MainScope() {

    /**
     * The value stays null until updateFaqData returns, and is never set if the scope is cancelled
     * before that.
     */
    val settingDataSet: LiveData<List<Any>> = MutableLiveData<List<Any>>().apply {
        launch {
            val faq = AppData.updateFaqData()
            // Only the customer-service row uses the fetched data; when faq, data1 or servicetime
            // is null it falls back to the fixed time range.
            value = arrayListOf(
                SettingItemData("优惠券", "", icon = R.drawable.icon_my01, route = "/login/coupon"),
                SettingItemData(
                    "最新活动", "", icon = R.drawable.icon_my02,
                    route = "/open/web", bundle = Bundle().apply {
                        // Rows routed to "/open/web" carry the page address and title in their
                        // bundle under the keys "url" and "title".
                        putString("url", "http://www.edu-site.example/newaction/index.html")
                        putString("title", "最新活动")
                    }
                ),
                SettingItemData("我的订单", "", icon = R.drawable.icon_my02, route = "/login/order"),

                LineItemData(
                    color = Color.parseColor("#F4F4F4"),
                    leftMargin = 16.getDp(),
                    rightMargin = 16.getDp(),
                    topMargin = 14.getDp(),
                    bottomMargin = 14.getDp()
                ),
                SettingItemData(
                    "消息中心",
                    "",
                    icon = R.drawable.icon_my03,
                    isNew = true,
                    route = "/login/msgcenter"
                ),
                SettingItemData("我的客服",
                    faq?.data1?.servicetime ?: "09:00 - 23:00",
                    icon = R.drawable.icon_my04, route = "/app/customer"),
                SettingItemData("意见反馈", "", icon = R.drawable.icon_my05, route = "/app/report")
                , SettingItemData(
                    "隐私政策", "",
                    icon = R.drawable.icon_my05, bundle = Bundle().apply {
                        putString("url", "http://www.edu-site.example/privacy.html")
                        putString("title", "隐私政策")
                    },
                    route = "/open/web"
                )
            )
        }

    }

    // The FAQ fetch ends with the screen that asked for it.
    override fun onCleared() {
        cancel()
    }
}
