package site.cytelin.edu.utils

import android.os.Build

/**
 * Tells which way of making the status bar text dark this ROM takes: 1 MIUI, 2 Flyme, 3 the
 * platform flag (Android 6 and later), 4 none.
 */
object RomUtils {

    /**
     * SystemProperties is hidden, so it is reached by reflection; any failure gives null.
     */
    private fun systemProperty(key: String): String? = runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, key) as String?
    }.getOrNull()

    /**
     * MIUI's version name is "V" and a number, e.g. "V12".
     */
    fun isMiUIV7OrAbove(): Boolean =
        systemProperty("ro.miui.ui.version.name")?.removePrefix("V")?.toIntOrNull()?.let { it >= 7 } ?: false

    fun isFlyme(): Boolean = Build.DISPLAY.orEmpty().contains("flyme", ignoreCase = true)

    /**
     * Checked in this order, so MIUI and Flyme take their own way even on Android 6 and later.
     */
    fun getLightStatusBarAvailableRomType(): Int = when {
        isMiUIV7OrAbove() -> 1
        isFlyme() -> 2
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> 3
        else -> 4
    }
}
