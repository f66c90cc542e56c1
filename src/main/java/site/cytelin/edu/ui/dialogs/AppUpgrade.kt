package site.cytelin.edu.ui.dialogs

import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.cytelin.edu.AppContext
import site.cytelin.edu.core.CoreActivity
import site.cytelin.edu.services.getApiService
import site.cytelin.edu.ui.helpers.toast
import site.cytelin.edu.user.UserContext

/**
 * Asks the server for the newest version; when it is newer than this app, shows
 * [AppUpgradeDialog] if [showDialog]. Unless [quiet], says when there is nothing newer or the
 * server can't be reached.
 */
fun CoreActivity.checkAppUpgrade(quiet: Boolean, showDialog: Boolean) {
    launch {
        val info = withContext(Dispatchers.IO) {
            runCatching { getApiService().eduServer().checkAppUpgrade(UserContext.userName) }.getOrNull()
        }
        val data = info?.data
        // Only result 1 with a version above this build counts. A missing version is taken as 0,
        // so never newer.
        if (info?.result == 1 && data != null && (data.version ?: 0) > currentVersionCode()) {
            if (showDialog) AppUpgradeDialog(data).show(supportFragmentManager, "AppUpgradeDialog")
        } else if (!quiet) {
            // Null info means the request failed. Any other outcome, including a result other than
            // 1, reads as up to date.
            toast(if (info == null) "网络错误，请稍后重试" else "已是最新版本")
        }
    }
}

@Suppress("DEPRECATION")
private fun CoreActivity.currentVersionCode(): Int = packageManager.getPackageInfo(packageName, 0).versionCode

/**
 * A byte count in the largest unit that keeps it at one or more, e.g. 1536 gives "1.50KB".
 */
fun toFriendlyDiskSize(size: Long): String {
    val units = arrayOf("B", "KB", "MB", "GB")
    var value = size.toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    // Plain bytes stay whole: 500 gives "500B". GB is the top unit, so 2048 GB gives "2048.00GB".
    return if (unit == 0) "${size}B" else String.format(Locale.US, "%.2f%s", value, units[unit])
}

/**
 * Hands a downloaded package to the system installer.
 */
fun File.installWithApk() {
    val context = AppContext.getContext()
    // The authority is the package name plus ".fileprovider" and must match the FileProvider the
    // app declares.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", this)
    context.startActivity(Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK because this starts from the application context. The read grant lets the
        // installer open the content URI.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    })
}
