/*
 * Extension functions for Android views and contexts that read trimmed text, switch visibility,
 * resolve colors, and wire click, focus and layout listeners. Click bindings either route a URI
 * path through ARouter or call the activity's back press. Three fixed tag ids give each view three
 * separate typed value slots. Focus handling in followFocusKeyboard relies on the show and hide
 * keyboard helpers defined at the end.
 */
package site.cytelin.edu.extensions

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.transition.TransitionSet

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import site.cytelin.edu.R
import site.cytelin.edu.widget.JWNestedScrollView

/*
 * textView.value()
 */
fun TextView.value(): String? {
    // Gives null when the view's text is null; absValue below does not allow for that.
    return this.text?.trim()?.toString()
}


/*
 * 返回去除空格的title
 */
fun TextView.absValue(): String {
    return this.text.trim().toString()
}

/*
 * textView.show()
 */
fun View.show() {
    this.visibility = View.VISIBLE
}

/*
 * textView.hide()
 */
fun View.hide() {
    // INVISIBLE still takes up layout space, whereas gone() removes the view from layout.
    this.visibility = View.INVISIBLE
}

/*
 * textView.gone()
 */
fun View.gone() {
    this.visibility = View.GONE
}

/*
 * textView.colorRes
 */
fun View.colorRes(colorResId: Int): Int {
    return this.context.colorRes(colorResId)
}

fun View.colorStateListRes(colorResId: Int): ColorStateList {
    return this.context.colorStateListRes( colorResId)
}


fun Context.colorRes(colorResId: Int): Int {
    return resources.getColor(colorResId)
}

fun Context.colorStateListRes(colorResId: Int): ColorStateList {
    return resources.getColorStateList(colorResId)
}

/**
 * The predicate runs on every click, and returning false cancels navigation. A non-null args
 * bundle is attached to the postcard, and the clicked view's context starts the route.
 */
fun View.bindAction(path: String, args: Bundle? = null, predicate: (View) -> Boolean = { true }) {
    setOnClickListener {
        if (!predicate(it)) {
            return@setOnClickListener
        }
        ARouter.getInstance().build(Uri.parse(path )).apply {
            args?.also { with(it) }
        }.navigation(it.context)
    }
}

fun Activity.bindBack(view: View) {
    view.setOnClickListener {
        onBackPressed()
    }
}

/**
 * 使伴随者（follow）的高度 与 全局（root）的高度一致
 **/
fun JWNestedScrollView.followHeight(view: View, hOffset: Int = 0, wOffset: Int = 0) {
    // Copies this view's size plus the offsets onto the follower. For example, a height of 800
    // with hOffset -100 gives the follower a height of 700.
    addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        if (v == this) {
            // Only a change in height triggers the copy, so a change in width alone leaves the
            // follower unchanged.
            if ((bottom - top) != (oldBottom - oldTop)) {
                // Reassigning layoutParams, rather than only mutating them, makes the follower lay
                // out again.
                view.layoutParams = view.layoutParams.apply {
                    width = right - left + wOffset
                    height = bottom - top + hOffset
                }
            }
        }
    }
}

fun BottomNavigationView.disableShiftMode() {
    //BottomNavigationView 动画效果
    try {
        // Takes the first BottomNavigationMenuView child, if there is one, and reads its private
        // TransitionSet field "set" by reflection. Setting its duration to 0 makes menu
        // transitions finish at once. A missing field or a failed cast is caught and ignored.
        val menuView = (0 until childCount).map { getChildAt(it) }
            .filterIsInstance<BottomNavigationMenuView>().getOrNull(0)
        if (menuView != null) {
            val field = menuView.javaClass.getDeclaredField("set")
            field.isAccessible = true
            val transitionSet = field.get(menuView) as TransitionSet
            transitionSet.duration = 0
        }

    } catch ( e: Exception) {
        //反射失败时忽略
    }
}

/*
* 短信验证
* */
fun TextView.bindSmsCodeHandler(retryTime: Int = 60, finishText: CharSequence = "点击重试",  handler: suspend () -> Boolean) {

    this.setOnClickListener {
        // Disabled before the handler suspends, so repeated taps cannot start another send. On the
        // main dispatcher, the view can be updated directly after the handler returns.
        this.isEnabled = false
        GlobalScope.launch(Dispatchers.Main) {
            if (handler()) {
                // 短信发送成功
                TickRunnable(this@bindSmsCodeHandler, retryTime, finishText = finishText).refresh()
            } else {
                // 短信发送失败
                this@bindSmsCodeHandler.isEnabled = true
            }
        }
    }
}

/*
 * 离散score
 */
private var number = 0.0f
/**
 * Maps a 0–10 score to half-star steps, so 7 gives 3.5 and 10 gives 5.0.
 */
fun Int.toStarRating(): Float {
    when (this) {
        0 -> number = 0.0f
        1 -> number = 0.5f
        2 -> number = 1.0f
        3 -> number = 1.5f
        4 -> number = 2.0f
        5 -> number = 2.5f
        6 -> number = 3.0f
        7 -> number = 3.5f
        8 -> number = 4.0f
        9 -> number = 4.5f
        10 -> number = 5.0f
    }
    return number
}

/*
* View tag 存取值
* */
fun <T> View.getValue(): T {
    // The cast is unchecked because of erasure, so a wrong T only fails where the value is used.
    return  getTag(R.id.view_value_1) as T
}

fun <T> View.getValue2(): T {
    return  getTag(R.id.view_value_2) as T
}

fun <T> View.getValue3(): T {
    return  getTag(R.id.view_value_3) as T
}

fun <T> View.setValue(value : T) {
    return  setTag(R.id.view_value_1, value)
}

fun <T> View.setValue2(value : T) {
    return  setTag(R.id.view_value_2, value)
}

fun <T> View.setValue3(value : T) {
    return  setTag(R.id.view_value_3, value)
}

/*
* EditText焦点变化
* */
fun EditText.followFocusKeyboard(focusBlock: (Boolean) -> Unit = {}) {
    setOnFocusChangeListener { v, hasFocus ->
        isCursorVisible = hasFocus
        // The callback runs before the keyboard is shown or hidden.
        focusBlock(hasFocus)
        if (hasFocus) {
            // Moves the caret to the end of the existing text.
            setSelection(length())
            v.showInputKeyboard()
        } else {
            v.hideInputKeyboard()
        }
    }
}

/**
 * 显示键盘
 */
fun View.showInputKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, 0)
}

/**
 * 隐藏键盘
 */
fun View.hideInputKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}
