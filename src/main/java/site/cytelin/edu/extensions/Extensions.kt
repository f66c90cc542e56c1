/*
 * Shared Kotlin extension helpers for JSON conversion through one lazily built Gson, BigDecimal
 * sums, MD5 hex digests, list replacement, count labels, and conversions between
 * java.util.Calendar, date strings and the calendar-view library's Calendar. The functions are
 * independent of one another, except that toJSON and toObject share the gson value.
 */
package site.cytelin.edu.extensions

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.math.BigDecimal
import java.math.MathContext
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Built on first use and then shared by toJSON and toObject.
 */
val gson: Gson by lazy {
    GsonBuilder().create()
}

fun <T> Iterable<T>.sumByDecimal(selector: (T) -> BigDecimal): BigDecimal {
    var sum = BigDecimal.valueOf(0)
    for (element in this) {
        sum = sum.add(selector(element))
    }
    return sum
}


fun Any?.toJSON(): String? {
    return if (null == this) null else gson.toJson(this)
}


fun <T> String?.toObject(clz: Class<T>): T? {
    // Null or empty input returns null without reaching Gson.
    if (null == this || this.isEmpty()) {
        return null
    }
    return gson.fromJson(this, clz)
}

inline fun <reified T> String?.toObject(): T? = toObject(T::class.java)

private fun md5Encode(message: String): String {
    try {
        val instance = MessageDigest.getInstance("MD5")//获取md5加密对象
        val digest =
            instance.digest(message.toByteArray())//对字符串加密，返回字节数组
        val sb = StringBuffer()
        for (b in digest) {
            // Masking turns a negative byte into 0..255, so -1 becomes 255 and prints as ff rather
            // than a sign-extended value.
            val i: Int = b.toInt() and 0xff//获取低八位有效值
            var hexString = Integer.toHexString(i)//将整数转化为16进制
            if (hexString.length < 2) {
                hexString = "0$hexString"//如果是一位的话，补0
            }
            sb.append(hexString)
        }
        return sb.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    return ""
}

fun String.md5(): String {
    return md5Encode(this)
}

/**
 * The MD5 of the file's bytes, as 32 lower-case hex characters.
 */
fun java.io.File.md5(): String =
    MessageDigest.getInstance("MD5").digest(readBytes()).joinToString("") { "%02x".format(it) }

/**
 * The list is cleared first, so a null argument leaves it empty rather than unchanged.
 */
fun <T : Any> MutableList<T>.replaceWith(data: List<T>?) {
    this.clear()
    data?.apply {
        this@replaceWith.addAll(this)
    }
}

/**
 * Only values strictly above limit are replaced: with the defaults, 99 gives "99" and 100 gives
 * "99+".
 */
fun Int.limitText(limit: Int = 99, limitText: String = "99+"): String {
    return when {
        this > limit -> {
            limitText
        }
        else -> {
            this.toString()
        }
    }
}

/**
 * Only true maps to 1, and both false and null give 0.
 */
fun Boolean?.toIntValue(): Int {
    return when {
        this == true -> 1
        else -> 0
    }
}

/**
 * Only exactly 1 reads as true, and null or any other number reads as false.
 */
val Int?.bool: Boolean
    get() = this == 1

fun Calendar?.toQueryMonthDate(): String? {
    return kotlin.runCatching {
        return@runCatching this?.let { SimpleDateFormat("yyyy-MM").format(it.time) }
    }.getOrNull()
}

fun Calendar.sameDate(date: com.haibin.calendarview.Calendar?): Boolean {
    if (date == null) {
        return false
    }
    // Calendar.MONTH counts from 0, so 1 is added before comparing with the view calendar's month,
    // and January is MONTH 0 against month 1.
    return this[Calendar.YEAR] == (date.year) && (this[Calendar.MONTH] + 1) == date.month && this[Calendar.DATE] == date.day
}

fun Calendar?.toQueryDate(): String? {
    return kotlin.runCatching {
        return@runCatching SimpleDateFormat("yyyy-MM-dd").format(this?.time)
    }.getOrNull()
}


fun Calendar?.toViewCalendar(): com.haibin.calendarview.Calendar? {
    if (null == this) {
        return null
    }
    return com.haibin.calendarview.Calendar().also {
        it.year = this[Calendar.YEAR]
        // The month is shifted by one here for the same reason as in sameDate.
        it.month = this[Calendar.MONTH] + 1
        it.day = this[Calendar.DATE]
    }
}

fun toWeekData(): List<String> {
    val weekList = mutableListOf<String>()
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    val instance = Calendar.getInstance()
    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. On a Wednesday (4), the first loop
    // steps back four days to the previous Saturday, and the second loop then yields Sunday
    // through Saturday of the current week as yyyyMMdd strings.
    val currentDay = instance[Calendar.DAY_OF_WEEK]

    for (time in 0 until currentDay) {
        instance.add(Calendar.DATE, -1)
    }
    for (time in 0..6) {
        instance.add(Calendar.DATE, 1)
        val timeText = dateFormat.format(instance.time)
        weekList.add(timeText)
    }

    return weekList
}


fun Int.friendlyNumber(
    step: Int = 10000,
    stepUnit: String = "万",
    suffix: String = "人己预约",
    prefix: String = ""
): String {
    if (this < step) {
        return "$prefix$this$suffix"
    }
    // MathContext(2) keeps two significant digits: 12345 with step 10000 gives 1.2345, which
    // rounds to 1.2, and 123456 gives 12.3456, which rounds to 12.
    val scaled = BigDecimal((this.toFloat() / step).toString(), MathContext(2))
    return "$prefix$scaled$stepUnit$suffix"
}
