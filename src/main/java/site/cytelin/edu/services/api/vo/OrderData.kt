/*
 * Holds one order record that Gson builds from JSON, with each property tied to its JSON key
 * through SerializedName, and which can pass through Java serialization.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OrderData(
    @SerializedName("allPrice")
    val allPrice: Int,
    @SerializedName("createTime")
    val createTime: String?,
    @SerializedName("orderNum")
    val orderNum: String?,
    @SerializedName("payPrice")
    val payPrice: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("id")
    val id: Int
): Serializable
