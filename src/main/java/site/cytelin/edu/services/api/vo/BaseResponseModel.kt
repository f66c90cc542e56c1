/*
 * Gson-mapped generic response envelope: result stays -1 and data null when absent from JSON.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

open class BaseResponseModel<T> {

    @SerializedName("result")
    val result = -1

    @SerializedName("data")
    val data: T? = null

    @SerializedName("total")
    var total = 0
        private set
}
