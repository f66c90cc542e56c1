/*
 * Holds customer service contact details from JSON; the Kotlin name servicePhone differs from its
 * JSON key servicephone.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

data class FaqData(
    @SerializedName("servicephone")
    val servicePhone: String?,

	@SerializedName("servicetime")
    val servicetime: String?,

	@SerializedName("qq")
    val qq: String?,

	@SerializedName("qqgroup")
    val qqgroup: String?
)
