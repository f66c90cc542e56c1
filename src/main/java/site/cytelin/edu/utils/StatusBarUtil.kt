/*
 * Adjusts an Android window's status bar. transparencyBar lets content draw under a transparent
 * bar. setLightStatusBar switches icons dark or light through one of three private setters, chosen
 * by the code from RomUtils.getLightStatusBarAvailableRomType. height resolves the bar's pixel
 * height by reflection and caches it. Several paths assign decorView.systemUiVisibility wholesale,
 * so the latest call's flags replace earlier ones.
 */
package site.cytelin.edu.utils

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import site.cytelin.edu.AppContext

object StatusBarUtil {

    /**
     * 0 means not yet resolved; a failed lookup leaves it 0, so height() retries on each call.
     */
    private var statusBarHeight: Int = 0

    /**
     * 透明状态栏
     *
     * @param window
     */
    fun transparencyBar(window: Window?) {
        // From Lollipop, the window draws its own bar background so statusBarColor takes effect;
        // KitKat can only make the bar translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.statusBarColor = Color.TRANSPARENT
            // Lays content out under the bar with stable insets.
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window?.decorView?.systemUiVisibility = option
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window?.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 根据 ROM 类型设置状态栏字体及图标颜色
     *
     * @param window
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     */
    fun setLightStatusBar(window: Window?, dark: Boolean) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Codes 1, 2 and 3 pick a setter, and other codes change nothing. Code 3 also needs M,
            // where LIGHT_STATUS_BAR exists. The setters' Boolean results are dropped.
            when (RomUtils.getLightStatusBarAvailableRomType()) {
                1 -> setMIUILightStatusBar(window, dark)
                2 -> setFlymeLightStatusBar(window, dark)
                3 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setAndroidNativeLightStatusBar(window, dark)
                }
            }
        }
    }

    /**
     * 设置 MIUI 状态栏字体及图标颜色
     *
     * @param dark      是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    private fun setMIUILightStatusBar(window: Window, dark: Boolean): Boolean {
        val clazz: Class<*> = window.javaClass
        try {
            // The dark-mode bit is read from a static field. setExtraFlags(value, mask) then sets
            // the bit when given the bit twice, or clears it when given 0. Any reflection failure
            // returns false.
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(layoutParams)
            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            if (dark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag) //黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag) //清除黑色字体
            }
        } catch (e: Exception) {
            return false
        }

        try {
            // Errors here are swallowed, so the result stays true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && RomUtils.isMiUIV7OrAbove()) {
                if (dark) {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
            }
        } catch (e: Exception) {
        }

        return true
    }

    /**
     * 设置魅族 Flyme 状态栏字体图标颜色
     *
     * @param window
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    private fun setFlymeLightStatusBar(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                // darkFlag is static (read with a null receiver); meizuFlags is read per instance
                // from the window's attributes.
                val darkFlag = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                // For example, with value 0b100 and bit 0b001, dark gives 0b101 and light leaves
                // 0b100; only that bit changes.
                if (dark) {
                    value = value or bit
                } else {
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // Reassigning attributes makes the window apply the edited flags.
                window.attributes = lp
                result = true
            } catch (e: Exception) {

            }

        }
        return result
    }

    fun height(): Int {
        if (statusBarHeight != 0) {
            return statusBarHeight
        }
        try {
            // The status_bar_height field holds a resource id, parsed and resolved to pixels
            // through AppContext.context.
            val c = Class.forName("com.android.internal.R\$dimen")
            val `object` = c.newInstance()
            val field = c.getField("status_bar_height")
            statusBarHeight = AppContext.context.resources.getDimensionPixelSize(Integer.parseInt(field.get(`object`).toString()))
        } catch (e: Exception) {

        }

        return statusBarHeight
    }

    /**
     * Light mode restores the flags transparencyBar sets, keeping content under the bar.
     */
    private fun setAndroidNativeLightStatusBar(window: Window, dark: Boolean) {
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (dark) {
            decorView.systemUiVisibility = option
        } else {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}
