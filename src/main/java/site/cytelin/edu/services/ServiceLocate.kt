/*
 * Gets the API service from ARouter on first use.
 */
package site.cytelin.edu.services

import com.alibaba.android.arouter.launcher.ARouter

val apiService:APIService by lazy {
    ARouter.getInstance().build("/service/api").navigation() as APIService
}
