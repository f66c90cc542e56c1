/*
 * Drives a top bar whose root view must be a JWStateLinearLayout holding a back button, a title,
 * an action row and a divider line, each found by id on every call. The back button is wired at
 * construction, and the bar starts in the normal theme state. Callers then set the title, add icon
 * or text actions, and pick the title layout. applyDarkMode and applyLightMode switch the title
 * colour, the back icon and the root's drawable state together.
 */
package site.cytelin.edu.ui.helpers

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment

import site.cytelin.edu.R
import site.cytelin.edu.extensions.colorRes
import site.cytelin.edu.extensions.dp
import site.cytelin.edu.extensions.hide
import site.cytelin.edu.widget.JWStateLinearLayout

class TopBarHelper(private val rootView: View, activity: Activity? = null, fragment: Fragment? = null) {
    private var activity: Activity? = activity
    private val stateDark = intArrayOf(R.attr.state_dark_style)
    private val stateNormal = intArrayOf()
    private var titleMode = TM_CENTER
    /**
     * The getter returns the stored value, not the view's current visibility, so changes made
     * directly on rootView are not reflected here.
     */
    var visible = View.VISIBLE
        set(value) {
            field = value
            rootView.visibility = value
        }
    /**
     * Rebuilds the constraints only when the mode changes. Because titleMode starts at TM_CENTER,
     * a first call with TM_CENTER changes nothing. TM_LEFT starts the title 3dp after the back
     * button, and any other value centers it 50dp from the parent's start.
     */
    fun updateTitleMode(titleMode: Int) {
        if (this.titleMode != titleMode) {
            rootView.findViewById<ConstraintLayout>(R.id.topBarInnerGroup)?.let {
                val constraintSet = ConstraintSet()
                constraintSet.clone(it)
                if (titleMode == TM_LEFT) {
                    it.findViewById<TextView>(R.id.topTitleView)?.let {
                        it.gravity = Gravity.CENTER_VERTICAL or Gravity.START
                    }
                    constraintSet.connect(R.id.topTitleView, ConstraintSet.START, R.id.topBackView, ConstraintSet.END, 3.dp)
                } else {
                    it.findViewById<TextView>(R.id.topTitleView)?.let {
                        it.gravity = Gravity.CENTER
                    }
                    constraintSet.connect(R.id.topTitleView, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 50.dp)
                }
                constraintSet.applyTo(it)
            }
            this.titleMode = titleMode
        }
    }

    /**
     * rootView is cast unconditionally, so a root of any other type throws here, including from
     * init.
     */
    private fun applyThemeState(state: IntArray) {
        (rootView as JWStateLinearLayout).applyState(state)
    }
    fun setBackIcon(@DrawableRes iconRes: Int) {
        rootView.findViewById<ImageView>(R.id.topBackView)?.let {
            it.setImageResource(iconRes)
        }
    }
    init {
        rootView.findViewById<ImageView>(R.id.topBackView)?.let {
            // fragment.activity is read at click time, so a null host leaves this.activity null
            // and the click does nothing.
            it.setOnClickListener {
                // A given fragment always supplies its current host activity
                if (fragment != null) {
                    this.activity = fragment.activity
                }
                this.activity?.onBackPressed()
            }
        }
        applyThemeState(stateNormal)
    }

    fun setTitle(title: CharSequence) {
        // Unlike onTitleChanged, this throws if topTitleView is missing instead of skipping.
        rootView.findViewById<TextView>(R.id.topTitleView).setText(title)
    }

    fun setTitle(title: Int) {
        rootView.findViewById<TextView>(R.id.topTitleView).setText(rootView.resources.getText(title))
    }

    fun getTitleView() : TextView {
        return rootView.findViewById<TextView>(R.id.topTitleView)
    }

    /**
     * Text items are appended at the end with a fixed colour that applyDarkMode does not change.
     */
    fun <T> addTextActionItem(title: String, data: T, clickAction: (View, T) -> Unit) {
        rootView.findViewById<LinearLayout>(R.id.action_group)?.let {
            val context = it.rootView.context
            val actionView = TextView(context).apply {
                text = title
                setTextColor(Color.parseColor("#FF333333"))
                setOnClickListener {
                    clickAction(it, data)
                }
                setPadding(10.dp, 8.dp, 10.dp, 8.dp)
            }
            it.addView(actionView)
        }
    }

    fun <T> addActionItem(@DrawableRes iconRes: Int, @DrawableRes iconDarkRes: Int = 0, data: T, index: Int = -1, clickAction: (View, T) -> Unit) {
        rootView.findViewById<LinearLayout>(R.id.action_group)?.let {
            val context = it.rootView.context
            val actionView = ImageView(context).apply {
                // The icon takes its parent's drawable state, so the stateDark entry is chosen
                // only when that state carries R.attr.state_dark_style.
                isDuplicateParentStateEnabled = true
                setImageDrawable(
                    if (iconDarkRes != 0) {
                        StateListDrawable().apply {
                            addState(
                                stateDark,
                                resources.getDrawable(iconDarkRes)
                            )
                            // A StateListDrawable picks the first matching entry, and the empty
                            // stateNormal set matches every state. If it were added first, the
                            // dark icon would never show.
                            addState(
                                stateNormal,
                                resources.getDrawable(iconRes)
                            )
                        }
                    } else {
                        resources.getDrawable(iconRes)
                    }
                )
                layoutParams = ViewGroup.MarginLayoutParams(40.dp, 36.dp)
                setOnClickListener {
                    clickAction(it, data)
                }
                setPadding(10.dp, 6.dp, 10.dp, 8.dp)
            }
            // The default index of -1 appends the item after the existing ones.
            it.addView(actionView, index)
        }
    }



    fun onTitleChanged(title: CharSequence?) {
        rootView.findViewById<TextView>(R.id.topTitleView)?.let {
            it.text = title
        }
    }
    /**
     * This replaces any icon set through setBackIcon with icon_back2, and applyLightMode likewise
     * restores icon_back.
     */
    fun applyDarkMode() {
        rootView.findViewById<TextView>(R.id.topTitleView)?.let {
            it.setTextColor(rootView.colorRes(R.color.white))
        }
        rootView.findViewById<ImageView>(R.id.topBackView)?.let {
            it.setImageResource(R.drawable.icon_back2)
        }
        applyThemeState(stateDark)
    }

    fun applyLightMode() {
        rootView.findViewById<TextView>(R.id.topTitleView)?.let {
            it.setTextColor(rootView.colorRes(R.color.text_color_black))
        }
        rootView.findViewById<ImageView>(R.id.topBackView)?.let {
            it.setImageResource(R.drawable.icon_back)
        }
        applyThemeState(stateNormal)
    }

    /**
     * Same as hideLine, but also paints the root white.
     */
    fun transStyle() {
        rootView.findViewById<View>(R.id.action_line).hide()
        rootView.setBackgroundColor(Color.WHITE)
    }

    fun hideLine() {
        rootView.findViewById<View>(R.id.action_line).hide()
    }

    companion object {
        /**
         * TM_CENTER and TM_LEFT are the values passed to updateTitleMode.
         */
        @JvmStatic
        val TM_CENTER = 0

        @JvmStatic
        val TM_LEFT = 1
        @JvmStatic
        val CL_DARK = 0
        @JvmStatic
        val CL_LIGHT = 1
    }
}
