/*
 * Holds app-wide settings in a private SharedPreferences file and exposes each one as a
 * MutableLiveData. Each setting is built lazily on first access: its value is loaded from
 * preferences, and then a permanent observer writes every later value back. Setting a LiveData
 * therefore also saves it. The setup runs on the main thread, and from other threads it is posted
 * there, so the value can still be unset just after first access.
 */
package site.cytelin.edu

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.os.Looper
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import site.cytelin.edu.extensions.toJSON
import site.cytelin.edu.extensions.toObject
import site.cytelin.edu.user.UserContext

object AppSetting {

    /**
     * Opened on first use, so AppContext.context must be ready before any setting is read.
     */
    private val prefs: SharedPreferences by lazy {
        AppContext.context.getSharedPreferences("AppSettings", MODE_PRIVATE)
    }

    val locateCity by lazy {
        MutableLiveData<LocationCity>().apply {
            runMainThread {
                // With nothing stored, the default is a LocationCity with 全部 in all three name
                // fields and id "0". It goes through the same JSON round trip as a stored value.
                value = prefs.getString(
                    "locate_city",
                    LocationCity("全部", "全部", "全部", "0").toJSON()
                ).toObject(LocationCity::class.java)
                // observeForever fires at once with the value just loaded, so that value is saved
                // back once. The observer is never removed.
                observeForever {
                    prefs.edit {
                        putString("locate_city", it.toJSON())
                    }
                }
            }
        }
    }
    val classLevel by lazy {
        MutableLiveData<Int>().apply {
            runMainThread {
                // The default is whatever UserContext.gradeId returns at the first read of this
                // setting.
                value = prefs.getInt("classId", UserContext.gradeId)
                observeForever {
                    prefs.edit { putInt("classId", it) }
                }
            }
        }
    }
    val privacyAgreed by lazy {
        MutableLiveData<Boolean>().apply {
            runMainThread {
                // Saved values depend on this exact key, so renaming it loses what is already
                // stored.
                value = prefs.getBoolean("isGrteat", false)
                observeForever {
                    prefs.edit { putBoolean("isGrteat", it) }
                }
            }
        }
    }

    val playWithOnlyWifi by lazy {
        MutableLiveData<Boolean>().apply {
            runMainThread {
                value = prefs.getBoolean("playWithOnlyWifi", true)
                observeForever {
                    prefs.edit { putBoolean("playWithOnlyWifi", it) }
                }
            }
        }
    }

    val allowNotification by lazy {
        MutableLiveData<Boolean>().apply {
            runMainThread {
                value = prefs.getBoolean("allowNotification", true)
                observeForever {
                    prefs.edit { putBoolean("allowNotification", it) }
                }
            }
        }

    }
    private fun runMainThread(block: () -> Unit) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            block()
        } else {
            // The block runs later, so the caller does not wait for it.
            GlobalScope.launch(Dispatchers.Main) { block() }
        }
    }
    /**
     * With Gson, these fields use the JSON names p, c, d and id.
     */
    data class LocationCity(
        @SerializedName("p")
        val province: String?,
        @SerializedName("c")
        val city: String?,
        @SerializedName("d")
        val district: String?,
        @SerializedName("id")
        val id: String
    )
}
