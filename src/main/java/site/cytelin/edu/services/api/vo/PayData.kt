/*
 * Holds payment parameters that Gson parses from JSON, with snake_case keys such as code_url,
 * mweb_url and prepay_id mapped onto camel-case properties.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

/**
 * Every string field is nullable, so callers must check whichever fields their payment path needs;
 * price is a plain Int, while result may be null.
 */
data class PayData(
    @SerializedName("appid")
    val appid: String?,
    @SerializedName("noncestr")
    val noncestr: String?,
    @SerializedName("sign")
    val sign: String?,
    @SerializedName("timestamp")
    val timestamp: String?,
    @SerializedName("partnerid")
    val partnerid: String?,
    @SerializedName("alidata")
    val alidata: String?,
    @SerializedName("code_url")
    val codeUrl: String?,
    @SerializedName("describe")
    val describe: String?,
    @SerializedName("mweb_url")
    val mwebUrl: String?,
    @SerializedName("orderid")
    val orderid: String?,
    @SerializedName("prepay_id")
    val prepayId: String?,
    @SerializedName("price")
    val price: Int,
    @SerializedName("result")
    val result: Int?
)
