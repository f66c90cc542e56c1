/*
 * Sums the byte length of every file under the internal and external cache directories, leaving
 * out a missing external one; clearing deletes each directory's contents but keeps the directories
 * themselves.
 */
package site.cytelin.edu.utils

import android.content.Context
import java.io.File
import site.cytelin.edu.ui.dialogs.toFriendlyDiskSize

/**
 * The app's caches: their size for the settings screen, and clearing them.
 */
object CleanDataUtils {

    private fun Context.cacheDirs(): List<File> = listOfNotNull(cacheDir, externalCacheDir)

    fun getTotalCacheSize(context: Context): String =
        toFriendlyDiskSize(context.cacheDirs().sumOf { dir -> dir.walkTopDown().filter { it.isFile }.sumOf { it.length() } })

    fun clearAllCache(context: Context) {
        context.cacheDirs().forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }
}
