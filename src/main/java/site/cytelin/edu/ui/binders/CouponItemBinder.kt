/*
 * Shows coupons in a MultiType list and passes taps to a handler supplied by the caller. Each
 * holder gets one click listener when it is created, and that listener reads the CouponData stored
 * on the row view. bind stores the current item there with setValue before anything else, so a
 * recycled row reports the coupon it now shows. Type 1 is shown as cash with the currency unit
 * visible, type 2 as a discount with the unit hidden, and the validity line keeps only the date
 * part of each timestamp.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import site.cytelin.edu.R
import site.cytelin.edu.extensions.hide
import site.cytelin.edu.extensions.show
import site.cytelin.edu.extensions.getValue
import site.cytelin.edu.extensions.setValue
import site.cytelin.edu.services.api.vo.CouponData

/**
 * The default handler ignores taps.
 */
class CouponItemBinder(private val clickHandler: (CouponData) -> Unit = {}) :
    ItemViewBinder<CouponData, CouponItemBinder.CouponHolder>() {


    override fun onBindViewHolder(holder: CouponHolder, item: CouponData) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): CouponHolder {
        val view = inflater.inflate(R.layout.bind_yhj, parent, false)
        val holder = CouponHolder(view)
        // The listener is attached once per holder and looks up the item at click time rather than
        // capturing it.
        holder.itemView.setOnClickListener {
            // If no CouponData has been stored on the view, the handler is not called.
            it.getValue<CouponData?>()?.run {
                clickHandler.invoke(this)
            }
        }
        return holder
    }


    class CouponHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: CouponData) {
            itemView.setValue(item)
            // Types other than 1 and 2 leave the price and unit views as they were.
            when (item.type) {
                // Type 2 is a discount shown with no currency unit, e.g. 8.5 shows as "8.5折" and
                // 8 as "8折".
                2 -> {
                    itemView.findViewById<TextView>(R.id.priceUnit).hide()
                    itemView.findViewById<TextView>(R.id.price).text =
                        "${item.couponValue?.stripTrailingZeros()?.toPlainString()}折"
                }
                // The value is shown as stored, so 10.00 stays "10.00", unlike the trimmed
                // discount form.
                1 -> {

                    itemView.findViewById<TextView>(R.id.priceUnit).show()

                    itemView.findViewById<TextView>(R.id.price).text =
                        item.couponValue?.toPlainString()
                }
            }
            itemView.findViewById<TextView>(R.id.yhTJ).text = item.couponCode ?: ""
            // toDateOnly cuts each timestamp at its first 'T' and turns a null timestamp into an
            // empty string.
            itemView.findViewById<TextView>(R.id.yhDate).text =
                "有效期 ${item.startTime.toDateOnly()} - ${item.endTime.toDateOnly()}"
            // Any type other than 1, including null, gets the discount title.
            itemView.findViewById<TextView>(R.id.yhTitle).text = when (item.type) {
                1 -> "现金券"
                else -> "折扣券"
            }

        }
    }


}
