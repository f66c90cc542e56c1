/*
 * Builds the customer service screen from the result of AppData.updateFaqData, fetched inside a
 * launched coroutine. It fills in the phone and calling-hours text, then adds one expandable row
 * per FAQ entry to the qRect container. A null result closes the screen. An empty list hides the
 * question section.
 */
package site.cytelin.edu.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.gcssloop.widget.RCLinearLayout
import kotlinx.coroutines.launch
import site.cytelin.edu.AppData
import site.cytelin.edu.R
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.extensions.gone
import site.cytelin.edu.extensions.hide
import site.cytelin.edu.extensions.show

class CustomerServiceActivity : CoreActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.customer_service)
        topBarHelper.setTitle("我的客服")
        launch {
            val model = AppData.updateFaqData()
            // A null model ends the activity. The return stops the rest of the block from reading
            // a missing model.
            if (model == null) {
                finish(); return@launch
            }
            // If data1 or its field is null, the label is followed by an empty value instead of
            // the text null.
            findViewById<TextView>(R.id.kfPhone).text = "客服电话:  ${model.data1?.servicePhone ?: ""}"
            findViewById<TextView>(R.id.kfTime).text = "拨打时间:  ${model.data1?.servicetime ?: ""}"

            if (model.data.isNullOrEmpty()) {
                findViewById<TextView>(R.id.qTitle).gone()
                findViewById<RCLinearLayout>(R.id.qRect).gone()
                return@launch
            }

            // Rows are inflated against qRect with attachToRoot false, so none is attached until
            // the forEach at the end.
            val views = ArrayList<View>()
            model.data.forEachIndexed { index, faqModel ->
                views.add(
                    LayoutInflater.from(this@CustomerServiceActivity).inflate(
                        R.layout.customer_service_faq,
                        findViewById<RCLinearLayout>(R.id.qRect),
                        false
                    ).apply {
                        // The row's selected flag serves as its expanded state. Each click toggles
                        // it and shows or hides faqContent. Answers start gone, so every row opens
                        // collapsed.
                        isSelected = false
                        setOnClickListener {
                            isSelected = !isSelected
                            if (isSelected) {
                                findViewById<TextView>(R.id.faqContent).show()
                            } else {
                                findViewById<TextView>(R.id.faqContent).gone()
                            }
                        }
                        findViewById<TextView>(R.id.faqQuestion).text = faqModel.title
                        findViewById<TextView>(R.id.faqContent).text = faqModel.faqContent
                        findViewById<TextView>(R.id.faqContent).gone()
                        // Only the last row hides its faqLine divider. With three entries, that is
                        // index 2.
                        if (index == model.data.size - 1) {
                            findViewById<View>(R.id.faqLine).hide()
                        }
                    }
                )
            }

            views.forEach {
                findViewById<RCLinearLayout>(R.id.qRect).addView(it)
            }
        }
    }
}
