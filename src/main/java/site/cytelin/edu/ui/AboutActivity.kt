/*
 * Shows the about screen. After setting the layout and title, it launches a coroutine that fetches
 * FAQ data through AppData.updateFaqData and, when data1 is present, fills three contact text
 * views.
 */
package site.cytelin.edu.ui

import android.os.Bundle
import android.widget.TextView
import kotlinx.coroutines.launch
import site.cytelin.edu.AppData
import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity

class AboutActivity : CoreActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        topBarHelper.setTitle("关于")

        launch {
            val data = AppData.updateFaqData()
            val faqData = data?.data1
            // If the fetch gives null or data1 is null, the labels keep their layout text; a null
            // single field shows its label with an empty value.
            if (faqData != null) {
                findViewById<TextView>(R.id.qq).text = "官方QQ：${faqData.qq ?: ""}"
                findViewById<TextView>(R.id.qqgroup).text = "QQ群号：${faqData.qqgroup ?: ""}"
                findViewById<TextView>(R.id.kfPhone).text = "客服电话：${faqData.servicePhone ?: ""}"
            }
        }
    }
}
