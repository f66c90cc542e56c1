/*
 * Creates the loading footer by inflating the load_state layout without attaching it to the
 * parent. Binding a LoadState only calls the holder's bindState, which leaves the view unchanged.
 */
package site.cytelin.edu.ui.binders

import android.view.LayoutInflater
import android.view.ViewGroup
import com.drakeet.multitype.ItemViewBinder
import site.cytelin.edu.R

class LoadingStateBinder : ItemViewBinder<LoadState, LoadingStateHolder>() {
    override fun onBindViewHolder(holder: LoadingStateHolder, item: LoadState) {
        holder.bindState()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LoadingStateHolder {
        val view = inflater.inflate(R.layout.load_state, parent, false)
        return LoadingStateHolder(view)
    }
}
