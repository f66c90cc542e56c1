/*
 * Course details parsed from JSON; the buystate and state codes derive purchase flags, button
 * enablement and label text.
 */
package site.cytelin.edu.services.api.vo

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

/**
 * 课程详情
 */
data class CourseDetail(
    @SerializedName("buystate")
    val buystate: Int,//0、未购买 1、免费 2、已购买 3、未购买单元课
    @SerializedName("collectc")
    val collected: Int,//是否已收藏
    @SerializedName("depict")
    val depict: String?,//详情
    @SerializedName("id")
    val id: Int,//单元课id
    @SerializedName("pic")
    val pic: String?,//课程示例图片
    @SerializedName("price")
    val price: BigDecimal,//原价
    @SerializedName("bprice")
    val bprice: BigDecimal?,//特价
    @SerializedName("state")
    val state: Int,//0、未开始 1、预约  2、直播中 3、录播中
    @SerializedName("unitcourses")
    val unitcourses: List<UnitCourseModel>?,//单元课程信息
    @SerializedName("unitdepict")
    val unitdepict: String?,//描述
    @SerializedName("unitid")
    val unitid: Int//课程id
) {

    /**
     * 是否购买
     */
    fun isBuy() = buystate == 1 || buystate == 2

    /**
     * Maps buystate to a label; 0, 3 and any other code fall to the buy label.
     */
    fun isBuyCourse(): String = when (buystate) {
        1 -> "免费"
        2 -> "已购买"
        else -> "立即购买"
    }

    /**
     * 是否免费
     */
    fun isFree() = buystate == 1

    /**
     * 是否未购买单元课
     */
    fun isUnBuy() = buystate == 3

    /**
     * 是否直播中
     */
    fun inLive() = state == 2

    /**
     * 是否录播中
     */
    fun isRecord() = state == 3

    /**
     * True for live (2) and record (3), and also for any code above 3.
     */
    fun isStart() = state > 1

    /**
     * Only a bought course in reservation state (1) is disabled; e.g. buystate 2 with state 1
     * gives false.
     */
    fun toViewEnabledState(): Boolean = when (isBuy()) {
        false -> true//未购买可以进入课程详情页查看
        else -> state != 1//已购买非预约状态
    }

    /**
     * Free courses count as bought, so buystate 1 with state 2 yields the live label.
     */
    fun toStateText() = when (isBuy()) {
        false -> when (state) {
            1 -> "立即预约"
            else -> "立即购买"
        }
        true -> when (state) {
            1 -> "己预约"
            2 -> "正在直播"
            else -> "观看回放"
        }
    }
}
