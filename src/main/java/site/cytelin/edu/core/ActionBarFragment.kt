package site.cytelin.edu.core

import android.view.View

import androidx.fragment.app.Fragment

import com.netcoclass.edu.R

import site.cytelin.edu.ui.helpers.TopBarHelper

/**
 * The helper is made for the fragment's current view, on first access after that view exists,
 * and made again once the view is recreated. Without a view it is null.
 */
abstract class ActionBarFragment(contentLayoutId: Int) : Fragment(contentLayoutId) {

    private var helperView: View? = null
    private var helper: TopBarHelper? = null

    val topBarHelper: TopBarHelper?
        get() {
            val rootView: View? = view
            if (rootView !== helperView) {
                helperView = rootView
                helper = rootView?.findViewById<View>(R.id.topBarLayout)?.let { TopBarHelper(it, activity, this) }
            }
            return helper
        }
}
