package site.cytelin.edu

import android.content.Context
import com.alibaba.android.arouter.utils.ClassUtils
import java.io.File
import java.net.JarURLConnection
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host stand-in: on a phone ARouter finds its route tables by scanning the app's dex files, which
 * Robolectric has not; here the same classes are listed from the class path.
 */
@Implements(ClassUtils::class)
class ShadowClassUtils {
    companion object {
        @JvmStatic
        @Implementation
        fun getFileNameByPackageName(context: Context, packageName: String): Set<String> {
            // Package name to resource folder: "a.b.c" becomes "a/b/c".
            val dir = packageName.replace('.', '/')
            val names = linkedSetOf<String>()
            // Each class-path root holding the folder is listed, whether a directory or a jar. The
            // linked set keeps first-seen order and drops names found twice.
            for (url in ShadowClassUtils::class.java.classLoader.getResources(dir)) {
                when (url.protocol) {
                    "file" -> File(url.toURI()).listFiles().orEmpty().map { it.name }
                    "jar" -> (url.openConnection() as JarURLConnection).jarFile.entries().toList()
                        .map { it.name }.filter { it.startsWith("$dir/") }.map { it.substringAfterLast('/') }
                    else -> emptyList()
                }.filter { it.endsWith(".class") }
                    .forEach { names += packageName + "." + it.removeSuffix(".class") }
            }
            return names
        }
    }
}
