/*
 * Holds the signed-in user in memory, restores it from the private file "edu_user_info" when the
 * object is first used, and writes it back through AtomicFile. Login state and info changes go out
 * through LiveData with postValue, so every path may run off the main thread. setCurrentUser and
 * logout both change memory first, then post state and refresh the push alias, then persist.
 * updateUserDetail fills in the user's detail from the API. saveToDisk also pushes city and grade
 * settings.
 */
package site.cytelin.edu.user

import android.content.Context
import android.util.AtomicFile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.alibaba.android.arouter.launcher.ARouter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import site.cytelin.edu.AppContext
import site.cytelin.edu.AppData
import site.cytelin.edu.AppSetting
import site.cytelin.edu.extensions.toJSON
import site.cytelin.edu.extensions.toObject
import site.cytelin.edu.services.api.vo.UserModel
import site.cytelin.edu.services.getApiService

object UserContext {
    private const val TAG = "UserContext"
    /**
     * Carries hasLogin(); read-only to outsiders through asStateLiveData.
     */
    private val stateLiveData = MutableLiveData<Boolean>()
    /**
     * Only ever posted true, so observers treat each post as a "user info changed" event.
     */
    val infoLiveData = MutableLiveData<Boolean>()
    private var currentUserModel: UserModel? = null

    fun asStateLiveData(): LiveData<Boolean> {
        return stateLiveData
    }

    private fun updateLoginState() {
        infoLiveData.postValue(true)
        stateLiveData.postValue(hasLogin())
    }

    /**
     * 拉取用户相关信息
     */
    suspend fun updateUserDetail(directStore: Boolean = true) = withContext(Dispatchers.IO) {
        // With no user there is no name or token to send.
        if (!hasLogin()) return@withContext
        // Any network or parse failure becomes null and keeps the old detail.
        val detail = try {
            getApiService().eduServer().userDetail(userName, userToken).data
        } catch (error: Throwable) {
            null
        }
        if (detail != null) {
            // If logout ran meanwhile, currentUserModel is null and the fetched detail is dropped.
            currentUserModel?.userDetail = detail
            // setCurrentUser passes false so it saves once, after also posting grade and city.
            if (directStore) {
                infoLiveData.postValue(true)
                saveToDisk()
            }
        }
    }

    suspend fun setCurrentUser(userInfo: UserModel?) {
        currentUserModel = userInfo
        updateLoginState()
        AppContext.updatePushAlias()
        withContext(Dispatchers.IO) {
            updateUserDetail(directStore = false)
            try {
                userInfo?.let {
                    // Reads the detail just fetched; 0 if the fetch failed or returned none.
                    AppSetting.classLevel.postValue(gradeId)

                    // Select the city matching the user's area id
                    AppData.cityDataLiveData().value?.forEach { province ->
                        province.list.forEach { city ->
                            if (city.id == it.areaid) {
                                AppSetting.locateCity.postValue(AppSetting.LocationCity(province.name, city.name, "", city.id))
                            }
                        }

                    }
                }
            } catch (ignore: Throwable) {
            }
            saveToDisk()
        }
    }

    /**
     * A missing or unreadable file leaves the user logged out, with no state posted.
     */
    init {
        try {
            val reader = AppContext.getContext().openFileInput("edu_user_info").bufferedReader()
            reader.use { it.readText() }.toObject<UserModel>()?.let { user ->
                currentUserModel = user
                updateLoginState()
            }
        } catch (ignore: Throwable) {
        }
    }

    private fun saveToDisk() {
        val text = currentUserModel.toJSON()
        // A null text stands for "no user": the file is removed, the city id becomes "0" and the
        // grade 0.
        if (text == null) {
            AppContext.getContext().deleteFile("edu_user_info")
            AppSetting.locateCity.postValue(AppSetting.LocationCity(null, null, null, "0"))
            AppSetting.classLevel.postValue(0)
            return
        }
        // The new text replaces the file only once it is all written; a failed write keeps the
        // last saved user.
        val file = AtomicFile(AppContext.getContext().getFileStreamPath("edu_user_info"))
        val writer = file.startWrite()
        try {
            writer.write(text.toByteArray())
            file.finishWrite(writer)
        } catch (ignore: Throwable) {
            file.failWrite(writer)
        }
    }

    val currentUser: UserModel?
        get() = currentUserModel

    val memberType: Int?
        get() = currentUserModel?.memberTypeID

    /**
     * An empty string rather than null when logged out, so API calls still get a value.
     */
    val userToken: String
        get() = currentUserModel?.token ?: ""

    val userName: String
        get() = currentUserModel?.name ?: ""

    val userId
        get() = currentUserModel?.id

    val gradeId
        get() = currentUserModel?.userDetail?.gradeid ?: 0

    val grade
        get() = currentUserModel?.userDetail?.grade

    fun hasLogin() = currentUserModel != null

    /**
     * Signs out: the user and the file that keeps it are gone, the city and grade go back to their
     * defaults.
     */
    fun logout() {
        currentUserModel = null
        updateLoginState()
        AppContext.updatePushAlias()
        saveToDisk()
    }

    fun showLogin(context: Context) {
        ARouter.getInstance().build("/open/user/new/login").navigation(context)
    }

    /**
     * Returns true when no one is logged in and the login screen was opened, so the caller should
     * stop.
     */
    fun checkLogin(context: Context): Boolean {
        if (!hasLogin()) {
            showLogin(context)
            return true
        }
        return false
    }
}
