/*
 * Shows the payment success screen with two choices: go back to HomeActivity, or open the order
 * list through the ARouter path "/login/order". Leaving the screen in any way that calls finish()
 * goes home instead of back to the previous page.
 */
package site.cytelin.edu.ui.pay

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter

import site.cytelin.edu.HomeActivity
import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity

class PaySuccessActivity : CoreActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)
        topBarHelper.setTitle("付款")

        findViewById<TextView>(R.id.returnMain).apply {
            setOnClickListener {
                finish()
            }
        }

        findViewById<TextView>(R.id.viewOrder).apply {
            setOnClickListener {
                ARouter.getInstance().build("/login/order").navigation()
            }
        }

    }

    // 不关闭当前页面，而是回到首页
    override fun finish() {
        val intent = Intent(this, HomeActivity::class.java)
        // These flags decide which existing activities are cleared when returning home.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
            Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // super.finish() is not called, so each finish() call, including the returnMain click,
        // starts HomeActivity instead of closing this screen directly.
        startActivity(intent)
    }


}
