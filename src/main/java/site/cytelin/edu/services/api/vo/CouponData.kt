package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.math.BigDecimal

/**
 * 获取可用优惠券
 */
data class CouponData(
    @SerializedName("couponCode")
    val couponCode: String?,//优惠券编码
    @SerializedName("couponValue")
    val couponValue: BigDecimal?,//优惠券金额
    @SerializedName("endTime")
    val endTime: String?,//失效结束时间
    @SerializedName("id")
    val id: Int?,//优惠券id
    @SerializedName("startTime")
    val startTime: String?,//失效开始时间
    @SerializedName("type")
    val type: Int?//分类(1注册赠送(等于优惠券直接使用)，2分享优惠券使用新用户打开下载注册后可使用)
) : Serializable
