package site.cytelin.edu

import android.os.Looper

/**
 * The course server's base address: the setting `server_url`.
 */
val serverUrl: String
    get() = AppContext.getContext().getString(R.string.server_url)

/**
 * A server-relative path ("upload/a.png" or "/upload/a.png") becomes an address on the course
 * server; an absolute address stays as it is.
 */
fun String.toRealUrl(): String {
    // Empty stays empty instead of becoming the bare server address.
    if (startsWith("http://") || startsWith("https://") || isEmpty()) return this
    // One slash at the join: "base/" with "/upload/a.png" gives "base/upload/a.png".
    return serverUrl.trimEnd('/') + "/" + trimStart('/')
}

@JvmName("realUrlOf")
fun toRealUrl(url: String?): String? = url?.toRealUrl()

fun isAsyncThread(): Boolean = Looper.myLooper() != Looper.getMainLooper()
