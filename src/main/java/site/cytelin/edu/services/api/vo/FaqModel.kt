/*
 * Holds one FAQ entry from JSON, with nullable text fields and integer id, status and type codes.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

data class FaqModel(
    @SerializedName("faqContent")
    val faqContent: String?,

	@SerializedName("id")
    val id: Int,

	@SerializedName("status")
    val status: Int,

	@SerializedName("title")
    val title: String?,

	@SerializedName("type")
    val type: Int
)
