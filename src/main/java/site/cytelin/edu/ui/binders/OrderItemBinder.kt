/*
 * Shows OrderData rows in a multi-type list and reports taps. Each holder gets one click listener
 * when it is created. On each bind, the holder stores the current order on the item view through
 * the setValue extension and fills the order number, purchase time, status and price labels. A tap
 * reads the stored order back with getValue and passes it to clickHandler, so a recycled holder
 * reports the order it last showed.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import java.math.BigDecimal
import site.cytelin.edu.R
import site.cytelin.edu.extensions.getValue
import site.cytelin.edu.extensions.setValue
import site.cytelin.edu.services.api.vo.OrderData

class OrderItemBinder(private val clickHandler: (OrderData) -> Unit = {}) : ItemViewBinder<OrderData, OrderItemBinder.OrderHolder>() {
    override fun onBindViewHolder(holder: OrderHolder, item: OrderData) {
        holder.bind(item)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OrderHolder {
        val view = inflater.inflate(R.layout.bind_order, parent, false)
        val orderHolder = OrderHolder(view)

        orderHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A view with no stored order is ignored instead of being passed on.
                val value = view?.getValue() as OrderData?
                if (value != null) {
                    clickHandler(value)
                }
            }
        })

        return orderHolder
    }

    class OrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: OrderData) {
            this.itemView.setValue(item)
            itemView.findViewById<TextView>(R.id.oderNum).setText("订单号: ${item.orderNum}")
            itemView.findViewById<TextView>(R.id.oderTime).setText("课程购买时间: ${item.createTime}")
            // Status 1 shows the paid label, and any other value shows the unfinished label.
            itemView.findViewById<TextView>(R.id.oderState).setText(if (item.status == 1) "已支付" else "未完成")

            // Prices are stored in cents
            val allPrice = BigDecimal(item.allPrice).divide(BigDecimal(100)).toFloat()

            // Example: an allPrice of 12345 becomes 123.45 and is shown with two decimals after
            // the currency sign.
            itemView.findViewById<TextView>(R.id.oderAllPrice).setText(
                    "总共需支付: ￥${String.format("%.02f", allPrice)}"
            )


            // payPrice goes through the same division and gives the amount already paid.
            val payPrice = BigDecimal(item.payPrice).divide(BigDecimal(100)).toFloat()

            itemView.findViewById<TextView>(R.id.oderPayPrice).setText(
                    "已支付: ￥${String.format("%.02f", payPrice)}"
            )
        }
    }
}
