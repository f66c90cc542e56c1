package site.cytelin.edu.core

import android.view.View

import androidx.fragment.app.Fragment

import com.netcoclass.edu.R

import site.cytelin.edu.ui.helpers.TopBarHelper

/**
 * The lazy helper is computed once, on first access. If that first read happens before the
 * fragment has a view, it stays null for the fragment's whole life.
 */
abstract class ActionBarFragment(contentLayoutId: Int) : Fragment(contentLayoutId) {

    val topBarHelper: TopBarHelper? by lazy {
        val rootView: View? = view
        var topbarHelper: TopBarHelper? = null
        rootView?.findViewById<View>(R.id.topBarLayout)?.let {
            topbarHelper = TopBarHelper(it, activity, this)
            topbarHelper
        }
    }
}
