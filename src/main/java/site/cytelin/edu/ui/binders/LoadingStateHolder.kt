/*
 * Holds the loading footer view; binding it changes nothing.
 */
package site.cytelin.edu.ui.binders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LoadingStateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindState() {
    }

}
