package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

/**
 * 评价信息
 */
data class AppraiseModel(
    @SerializedName("score")
    val score: Int,//评价分数
    @SerializedName("membername")
    val membername: String?,//评价人
    @SerializedName("createdate")
    val createdate: String?,//评价时间
    @SerializedName("depict")
    val depict: String?,//评价描述
    @SerializedName("pic")
    val pic: String?//评价图片
)
