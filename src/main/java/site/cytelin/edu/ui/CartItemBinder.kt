/*
 * Connects MultiType lists to cart rows by inflating course_cart_item for each new holder and
 * passing both callbacks to CartItemHolder, whose bind does all per-item work. choose receives the
 * clicked model and its adapter position, and chooseQuery decides each row's checkbox state.
 */
package site.cytelin.edu.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import com.drakeet.multitype.ItemViewBinder
import site.cytelin.edu.R
import site.cytelin.edu.services.api.vo.UnitCourseModel

class CartItemBinder(val choose: (model: UnitCourseModel, index: Int) -> Unit,
                     val chooseQuery: (model: UnitCourseModel) -> Boolean
) : ItemViewBinder<UnitCourseModel, CartItemHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CartItemHolder {
        val rootView = inflater.inflate(R.layout.course_cart_item, parent, false)
        return CartItemHolder(rootView, choose, chooseQuery)
    }

    override fun onBindViewHolder(holder: CartItemHolder, item: UnitCourseModel) {
        holder.bind(item)
    }
}
