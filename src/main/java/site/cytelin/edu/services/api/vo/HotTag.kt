/*
 * Holds one popular tag name, read from the JSON name key.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

data class HotTag(
    @SerializedName("name")
    val name: String?
)
