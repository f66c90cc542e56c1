/*
 * Stand-in for the course server, which can't be had here: a small HTTP server on loopback that
 * answers every endpoint of the app's EduServer with real logic over an in-memory store, seeded
 * from stubs/server/seed.json. Answers use the app's envelope (result, data, total): result 1 is
 * success. SMS codes are "sent" by writing them to smsOutbox and the console. Images it names are
 * plain solid PNG placeholders that it draws itself; pictures the app uploads are kept and served,
 * and the upgrade's package is a small zip made at start. Orders start unpaid; only markPaid (a
 * test's own call) pays one.
 */
package site.cytelin.edu.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class CourseServer(private val port: Int, seedFile: File = File("stubs/server/seed.json")) {

    class Member(
        val id: String, var name: String, var passwordMd5: String, var phone: String, var memberTypeId: Int,
        var areaId: String, var area: String, var gradeId: Int, var grade: String, var trueName: String = "",
        var nickName: String = "", var sex: Int = 0, var email: String = "", var schoolName: String = "",
        var schoolNum: String = "", var pic: String = "", var token: String? = null, var active: Boolean = true,
        val favourites: MutableSet<String> = linkedSetOf(), val follows: MutableSet<Int> = linkedSetOf(),
        val bought: MutableSet<String> = linkedSetOf(), val played: MutableList<String> = mutableListOf(),
        val messages: List<JsonElement> = emptyList(), val coupons: List<JsonElement> = emptyList(),
        /** The 选课单: the courses added through course_buy. */
        val cart: MutableSet<String> = linkedSetOf()
    )

    class Order(val id: Int, val orderNum: String, val member: Member, val courseIds: List<String>, val price: Int,
                val payType: String, val createTime: String, var status: Int = 0)

    private val gson = GsonBuilder().serializeNulls().create()
    private val seed: JsonObject = JsonParser.parseString(seedFile.readText()).asJsonObject
    private var server: HttpServer? = null
    private val ids = AtomicInteger(1000)

    val members: MutableList<Member> = Collections.synchronizedList(mutableListOf())
    val orders: MutableList<Order> = Collections.synchronizedList(mutableListOf())
    /** The last SMS code "sent" to each phone. */
    val smsOutbox: MutableMap<String, String> = Collections.synchronizedMap(linkedMapOf())
    /** Every request's path, in order. */
    val log: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /** Every request's query string, in order. */
    val queries: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val opinions: MutableList<Map<String, Any?>> = Collections.synchronizedList(mutableListOf())
    val scores: MutableList<Map<String, Any?>> = Collections.synchronizedList(mutableListOf())
    val questions: MutableMap<String, MutableList<Map<String, Any?>>> = Collections.synchronizedMap(mutableMapOf())
    /** The version the upgrade endpoint offers. */
    var latestVersion: Int = seed["upgrade"].asJsonObject["version"].asInt
    /** Pictures the app uploaded, by the path they are served at. */
    private val uploads: MutableMap<String, ByteArray> = Collections.synchronizedMap(mutableMapOf())
    /** The upgrade's package: a zip with a manifest of the seed's package name and version. */
    private val apk: ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            val upgrade = seed["upgrade"].asJsonObject
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            zip.write("<manifest package=\"${upgrade["pname"].asString}\" versionCode=\"$latestVersion\"/>".toByteArray())
        }
    }.toByteArray()
    private val apkMd5 = md5(apk)

    init {
        seed["members"].asJsonArray.map { it.asJsonObject }.forEach {
            members += Member(
                it["id"].asString, it["name"].asString, md5(it["password"].asString), it["phone"].asString,
                it["membertypeid"].asInt, it["areaid"].asString, it["area"].asString, it["gradeid"].asInt,
                it["grade"].asString, it["truename"].asString, it["nickname"].asString, it["sex"].asInt,
                it["email"].asString, it["schoolname"].asString, it["schoolnum"].asString,
                messages = it["messages"].asJsonArray.toList(), coupons = it["coupons"].asJsonArray.toList()
            )
        }
    }

    fun start(): CourseServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    /** Pays an order: its courses become the member's. */
    fun markPaid(orderNum: String) {
        val order = orders.first { it.orderNum == orderNum }
        order.status = 1
        order.member.bought += order.courseIds
    }

    fun member(name: String): Member? = members.firstOrNull { it.name == name && it.active }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        log += path
        queries += exchange.requestURI.rawQuery.orEmpty()
        try {
            if (path.startsWith("/upload/")) return image(exchange, path)
            seed["pages"].asJsonObject[path.removePrefix("/")]?.let { return send(exchange, 200, "text/html", it.asString.toByteArray()) }
            val params = query(exchange.requestURI.rawQuery) + form(exchange)
            val body: Any? = when (path.removePrefix("/")) {
                "resource/sysdata/initdata.json" -> return send(exchange, 200, "application/json", initData().toByteArray())
                "api/member_sendsmsreg.action" -> sendSms(params["m.phone"], register = true)
                "api/member_sendsms.action" -> sendSms(params["m.phone"], register = false)
                "api/member_register.action" -> register(params)
                "api/member_loginv1.action" -> login(params)
                "api/member_modifypwd.action" -> modifyPassword(params)
                "api/member_modifyphone.action" -> changePhone(params)
                "api/member_merge.action" -> merge(params)
                "api/member_info.action" -> memberInfo(params)
                "api/member_addphone.action" -> bindPhone(params)
                "api/member_upgrade.action" -> envelope(1, seed["upgrade"].asJsonObject.deepCopy().apply {
                    addProperty("version", latestVersion); addProperty("fileMd5", apkMd5)
                })
                "api/member_modify.action" -> modifyMember(params)
                "api/sys_searchtags.action" -> envelope(1, seed["hottags"].asJsonArray.map { mapOf("name" to it.asString) })
                "api/sys_opinion.action" -> opinion(params)
                "api/sys_faqlist.action" -> envelope(1, seed["faq"], extra = mapOf("data1" to seed["faqdata"]))
                "api/teacher_toplist.action" -> teachers(params, top = true)
                "api/teacher_list.action" -> teachers(params, top = false)
                "api/teacher_mycollect.action" -> withMember(params) { m -> list(allTeachers(m).filter { it["mid"] in m.follows }) }
                "api/teacher_detail.action" -> teacherDetail(params)
                "api/teacher_collect.action" -> collectTeacher(params)
                "api/teacher_scorelist.action" -> seed["appraises"].asJsonArray.map { it.asJsonObject }
                    .filter { it["mid"].asString == params["t.id"] }.let { envelope(1, it, total = it.size) }
                "api/course_list.action" -> courses(params)
                "api/course_mylist.action" -> withMember(params) { m -> myCourses(m, params) }
                "api/course_detail.action" -> courseDetail(params)
                "api/course_collectc.action" -> collectCourse(params)
                "api/course_buy.action" -> withMember(params) { m ->
                    val courses = allCourses(m)
                    if (courses.any { it["id"] == params["c.id"] }) m.cart += params["c.id"]!!
                    list(courses.filter { it["id"] in m.cart && it["id"] !in m.bought })
                }
                "api/course_order.action" -> order(params)
                "api/course_myorderdetails.action" -> withMember(params) { m -> orderDetail(m, params) }
                "api/course_playhistory.action" -> withMember(params) { m ->
                    list(m.played.distinct().reversed().mapNotNull { id -> allCourses(m).firstOrNull { it["id"] == id } })
                }
                "api/course_play.action" -> coursePlay(params)
                "api/course_playlog.action" -> withMember(params) { m -> m.played += params["p.cid"].orEmpty(); envelope(1, null) }
                "api/course_qalist.action" -> envelope(1, questions[params["c.id"]].orEmpty())
                "api/course_qa.action" -> sendQuestion(params)
                "api/course_score.action" -> score(params)
                "api/course_searchlist.action" -> search(params)
                "api/sys_mymsglist.action" -> withMember(params) { m -> envelope(1, m.messages.map { msg ->
                    msg.asJsonObject.deepCopy().apply { addProperty("createTime", today()) } }) }
                "api/member_myorder.action" -> withMember(params) { m -> list(orders.filter { it.member == m }.map { orderJson(it) }) }
                "api/course_searchorder.action" -> withMember(params) { m ->
                    val order = orders.firstOrNull { it.member == m && it.orderNum == params["c.orderid"] }
                    if (order == null) envelope(0, "订单不存在") else envelope(if (order.status == 1) 1 else 0, order.status)
                }
                "api/member_mycoupon.action" -> withMember(params) { m -> envelope(1, m.coupons) }
                "api/member_logoff.action" -> logoff(params)
                else -> return send(exchange, 404, "text/plain", "not found".toByteArray())
            }
            send(exchange, 200, "application/json", gson.toJson(body).toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, "text/plain", e.toString().toByteArray())
        }
    }

    // ---- members ----

    private fun sendSms(phone: String?, register: Boolean): Any {
        if (phone == null || phone.length != 11) return envelope(3, "手机号错误")
        if (register && members.any { it.phone == phone && it.active }) return envelope(2, "手机号已注册")
        val code = (1000 + (Math.random() * 9000).toInt()).toString()
        smsOutbox[phone] = code
        println("[course server] SMS to $phone: $code")
        return envelope(1, "发送成功")
    }

    private fun checkCode(phone: String?, code: String?) = phone != null && code != null && smsOutbox[phone] == code

    private fun register(p: Map<String, String>): Any {
        val phone = p["m.phone"].orEmpty()
        val name = p["m.name"].orEmpty().ifEmpty { phone }
        if (!checkCode(phone, p["m.code"])) return envelope(3, "验证码错误")
        if (members.any { it.active && (it.name == name || it.phone == phone) }) return envelope(4, "用户已存在")
        val member = Member(
            ids.incrementAndGet().toString(), name, md5(p["m.password"].orEmpty()), phone, p["m.membertypeid"]?.toIntOrNull() ?: 2,
            p["m.areaid"].orEmpty(), p["m.area"].orEmpty(), p["m.gradeid"]?.toIntOrNull() ?: 0,
            gradeName(p["m.gradeid"]?.toIntOrNull() ?: 0), trueName = p["m.truename"].orEmpty(),
            schoolName = p["m.schoolname"].orEmpty(), schoolNum = p["m.schoolnum"].orEmpty()
        )
        members += member
        smsOutbox.remove(phone)
        return envelope(1, "注册成功")
    }

    private fun login(p: Map<String, String>): Any {
        val member = if (p["m.type"] == "2") {
            val phone = p["m.phone"]
            val found = members.firstOrNull { it.phone == phone && it.active } ?: return envelope(2, null)
            if (!checkCode(phone, p["m.msgCode"])) return envelope(3, null)
            smsOutbox.remove(phone)
            found
        } else {
            val found = members.firstOrNull { it.name == p["m.name"] }
                ?: members.firstOrNull { it.phone == p["m.name"] } ?: return envelope(2, null)
            if (!found.active) return envelope(7, null)
            if (found.passwordMd5 != p["m.password"]) return envelope(3, null)
            found
        }
        member.token = UUID.randomUUID().toString().replace("-", "")
        // 9: the member has no phone to bind yet, 8: no nickname to set yet (the app's bind-phone screen)
        return envelope(if (member.phone.isEmpty()) 9 else if (member.nickName.isEmpty()) 8 else 1, userJson(member))
    }

    /** The member whose name and token match; a token replaced by a later sign-in no longer does. */
    private fun signedIn(p: Map<String, String>): Member? {
        val name = p["m.name"] ?: p["name"]
        val token = p["m.token"] ?: p["token"]
        return members.firstOrNull { it.active && it.name == name && it.token != null && it.token == token }
    }

    private fun withMember(p: Map<String, String>, block: (Member) -> Any?): Any? =
        signedIn(p)?.let(block) ?: envelope(0, "请重新登录")

    private fun modifyPassword(p: Map<String, String>): Any {
        val password = p["m.password"] ?: return envelope(3, "参数错误")
        val member = if (p["m.type"] == "1") {
            if (!checkCode(p["m.phone"], p["m.code"])) return envelope(3, "验证码错误")
            members.firstOrNull { it.active && it.phone == p["m.phone"] } ?: return envelope(2, "帐号不存在")
        } else {
            val found = signedIn(p) ?: return envelope(0, "请重新登录")
            if (!checkCode(found.phone, p["m.code"])) return envelope(3, "验证码错误")
            found
        }
        member.passwordMd5 = md5(password)
        smsOutbox.remove(p["m.phone"])
        return envelope(1, "修改成功")
    }

    private fun changePhone(p: Map<String, String>): Any = withMember(p) { m ->
        val newPhone = p["m.newphone"].orEmpty()
        // the code went to the old number (m.phone); the app's codes: 3 old number unknown, 4 new one taken
        when {
            p["m.phone"] != m.phone -> envelope(3, "旧号码不存在")
            !checkCode(m.phone, p["m.code"]) -> envelope(2, "验证码错误")
            newPhone.length != 11 -> envelope(2, "手机号错误")
            members.any { it.active && it !== m && it.phone == newPhone } -> envelope(4, "新号码已经存在")
            else -> { smsOutbox.remove(m.phone); m.phone = newPhone; envelope(1, "修改成功") }
        }
    }!!

    private fun bindPhone(p: Map<String, String>): Any = withMember(p) { m ->
        val phone = p["m.phone"].orEmpty()
        when {
            !checkCode(phone, p["m.code"]) -> envelope(0, "验证码错误")
            // the phone belongs to another account: the client offers to merge
            members.any { it.active && it !== m && it.phone == phone } -> envelope(3, "手机号已绑定其它帐号")
            else -> {
                m.phone = phone
                p["m.nickname"]?.takeIf { it.isNotEmpty() }?.let { m.nickName = it }
                envelope(1, "绑定成功")
            }
        }
    }!!

    /** Merges the account that holds the phone into the signed-in one. */
    private fun merge(p: Map<String, String>): Any = withMember(p) { m ->
        val phone = p["m.phone"].orEmpty()
        val other = members.firstOrNull { it.active && it !== m && it.phone == phone }
        when {
            !checkCode(phone, p["m.code"]) -> envelope(0, "验证码错误")
            other == null -> envelope(0, "没有可合并的帐号")
            else -> {
                m.bought += other.bought; m.favourites += other.favourites; m.follows += other.follows
                other.active = false
                m.phone = phone
                smsOutbox.remove(phone)
                envelope(1, "合并成功")
            }
        }
    }!!

    private fun memberInfo(p: Map<String, String>): Any {
        val m = signedIn(p) ?: return envelope(0, null)
        return envelope(1, detailJson(m))
    }

    private fun modifyMember(p: Map<String, String>): Any = withMember(p) { m ->
        p["truename"]?.let { m.trueName = it }
        p["nickname"]?.let { m.nickName = it }
        p["sex"]?.toIntOrNull()?.let { m.sex = it }
        p["email"]?.let { m.email = it }
        p["schoolnum"]?.let { m.schoolNum = it }
        p["schoolname"]?.let { m.schoolName = it }
        p["gradeid"]?.toIntOrNull()?.let { m.gradeId = it; m.grade = gradeName(it) }
        p["img"]?.let { m.pic = it.removePrefix("file:") }
        envelope(1, "修改成功")
    }!!

    private fun logoff(p: Map<String, String>): Any = withMember(p) { m ->
        val password = p["m.password"].orEmpty()
        // the app sends the password as typed
        if (m.passwordMd5 != md5(password)) envelope(2, "密码错误")
        else { m.active = false; m.token = null; envelope(1, "注销成功") }
    }!!

    private fun opinion(p: Map<String, String>): Any {
        if (p["content"].isNullOrBlank()) return envelope(0, "内容为空")
        opinions += mapOf("name" to p["name"], "content" to p["content"], "contacts" to p["contacts"], "img" to p["img"])
        return envelope(1, "提交成功")
    }

    // ---- teachers ----

    private fun allTeachers(m: Member?): List<MutableMap<String, Any?>> = seed["teachers"].asJsonArray.map { t ->
        val o = t.asJsonObject
        val mid = o["mid"].asInt
        mutableMapOf<String, Any?>(
            "mid" to mid, "teacherid" to o["teacherid"].asInt, "truename" to o["truename"].asString,
            "title" to o["title"].asString, "city" to o["city"].asString, "course" to o["course"].asString,
            "grade" to o["grade"].asString, "schoolname" to o["schoolname"].asString, "university" to o["university"].asString,
            "pic" to o["pic"].asString, "score" to o["score"].asInt, "playcount" to o["playcount"].asInt,
            "teachingage" to o["teachingage"].asInt, "totletime" to o["totletime"].asInt, "rank" to o["rank"].asInt,
            "depict" to o["depict"].asString, "shareurl" to "share/teacher/$mid",
            "collect" to if (m != null && mid in m.follows) 1 else 0,
            "_areaid" to o["areaid"].asString, "_courseid" to o["courseid"].asInt, "_gradeid" to o["gradeid"].asInt
        )
    }

    private fun teachers(p: Map<String, String>, top: Boolean): Any {
        var list = allTeachers(signedIn(p)).filter { matches(it, p) }
        list = when (p["m.sort"]) {
            "1" -> list.sortedByDescending { it["score"] as Int }
            "2" -> list.sortedByDescending { it["playcount"] as Int }
            else -> list.sortedBy { it["rank"] as Int }
        }
        return page(list, if (top) 0 else p["offset"]?.toIntOrNull() ?: 0, p["rows"]?.toIntOrNull())
    }

    private fun teacherDetail(p: Map<String, String>): Any {
        val m = signedIn(p)
        val teacher = allTeachers(m).firstOrNull { it["mid"].toString() == p["t.mid"] } ?: return envelope(0, null)
        return envelope(1, clean(teacher), extra = mapOf("data1" to allCourses(m).filter { it["mid"] == teacher["mid"] }.map { clean(it) }))
    }

    private fun collectTeacher(p: Map<String, String>): Any = withMember(p) { m ->
        val tid = p["t.id"]?.toIntOrNull() ?: return@withMember envelope(3, "参数错误")
        if (p["t.oper"] == "1") m.follows += tid else m.follows -= tid
        envelope(1, if (tid in m.follows) 1 else 0)
    }!!

    // ---- courses ----

    private fun allCourses(m: Member?): List<MutableMap<String, Any?>> {
        val teachers = allTeachers(m).associateBy { it["mid"] }
        return seed["unitcourses"].asJsonArray.map { c ->
            val o = c.asJsonObject
            val id = o["id"].asString
            val teacher = teachers[o["mid"].asInt]!!
            val start = Calendar.getInstance().apply {
                add(Calendar.DATE, o["dayOffset"].asInt)
                val (h, min) = o["start"].asString.split(":").map { it.toInt() }
                set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, min)
            }
            val end = (start.clone() as Calendar).apply { add(Calendar.MINUTE, o["minutes"].asInt) }
            val free = o["price"].asInt == 0
            mutableMapOf(
                "id" to id, "unitid" to o["unitid"].asInt, "name" to o["name"].asString, "title" to o["title"].asString,
                "mid" to teacher["mid"], "truename" to teacher["truename"], "teacherpic" to teacher["pic"],
                "schoolname" to teacher["schoolname"], "course" to teacher["course"], "grade" to teacher["grade"],
                "starttime" to dateTime.format(start.time), "endtime" to dateTime.format(end.time),
                "price" to o["price"].asInt, "bprice" to o["bprice"].asInt, "state" to o["state"].asInt, "stateT" to o["state"].asInt,
                "pic" to o["pic"].asString, "buycount" to o["buycount"].asInt, "buyselect" to 0,
                "buystate" to when { free -> 1; m != null && id in m.bought -> 2; else -> 0 },
                "collectc" to if (m != null && id in m.favourites) 1 else 0,
                "timetableid" to o["unitid"].asInt, "unitids" to id,
                "_areaid" to teacher["_areaid"], "_courseid" to teacher["_courseid"], "_gradeid" to teacher["_gradeid"],
                "_playurl" to o["playurl"].asString, "_handouturl" to o["handouturl"].asString, "_depict" to o["depict"].asString
            )
        }
    }

    /** The filters of the lists: area, subject and grade; 0 or empty means any. */
    private fun matches(item: Map<String, Any?>, p: Map<String, String>): Boolean {
        val area = p["m.areaid"]
        val course = p["m.courseid"]?.toIntOrNull() ?: 0
        val grade = p["m.gradeid"]?.toIntOrNull() ?: 0
        return (area.isNullOrEmpty() || area == "0" || item["_areaid"] == area) &&
            (course == 0 || item["_courseid"] == course) && (grade == 0 || item["_gradeid"] == grade)
    }

    /**
     * c.type 1 lists live courses (not yet recorded), 2 recorded ones; c.datetype 1 keeps the
     * courses of c.date (a day, or a month as yyyy-MM), 2 those from today on.
     */
    private fun courses(p: Map<String, String>): Any {
        var list = allCourses(signedIn(p)).filter { matches(it, p) }
        when (p["c.type"]) {
            "1" -> list = list.filter { (it["state"] as Int) < 3 }
            "2" -> list = list.filter { it["state"] == 3 }
        }
        val date = p["c.date"].orEmpty()
        when (p["c.datetype"]) {
            "1" -> if (date.isNotEmpty()) list = list.filter { (it["starttime"] as String).startsWith(date) }
            "2" -> list = list.filter { (it["starttime"] as String) >= day.format(Date()) }
        }
        return page(list.sortedBy { it["starttime"] as String }, p["offset"]?.toIntOrNull() ?: 0, p["rows"]?.toIntOrNull())
    }

    private fun myCourses(m: Member, p: Map<String, String>): Any {
        val list = allCourses(m).filter { it["id"] in m.bought || it["buystate"] == 1 && it["id"] in m.played }
        val sorted = if (p["m.sort"] == "1") list.sortedByDescending { it["starttime"] as String } else list.sortedBy { it["starttime"] as String }
        return page(sorted, p["offset"]?.toIntOrNull() ?: 0, p["rows"]?.toIntOrNull())
    }

    private fun courseDetail(p: Map<String, String>): Any {
        val c = allCourses(signedIn(p)).firstOrNull { it["id"] == p["c.id"] } ?: return envelope(0, null)
        return envelope(1, mapOf(
            "buystate" to c["buystate"], "collectc" to c["collectc"], "depict" to c["_depict"], "id" to c["id"].toString().toInt(),
            "pic" to c["pic"], "price" to c["price"], "bprice" to c["bprice"], "state" to c["state"],
            "unitcourses" to listOf(clean(c)), "unitdepict" to c["_depict"], "unitid" to c["unitid"]
        ))
    }

    private fun collectCourse(p: Map<String, String>): Any = withMember(p) { m ->
        val id = p["c.id"] ?: return@withMember envelope(3, "参数错误")
        if ((p["c.oper"] ?: p["c.star"]) == "1") m.favourites += id else m.favourites -= id
        envelope(1, if (id in m.favourites) 1 else 0)
    }!!

    private fun order(p: Map<String, String>): Any = withMember(p) { m ->
        val courseIds = p["c.ids"].orEmpty().split(",").filter { it.isNotEmpty() }
        val courses = allCourses(m).filter { it["id"] in courseIds }
        if (courses.isEmpty()) return@withMember envelope(0, null)
        val price = courses.sumOf { it["price"] as Int }
        val order = Order(ids.incrementAndGet(), "E" + System.currentTimeMillis() + orders.size,
            m, courses.map { it["id"] as String }, price, p["c.paytype"].orEmpty(), dateTime.format(Date()))
        orders += order
        // terminal 1 pays by scanning a QR code; terminal 2 in the wallet app: pay type 1 Alipay, 2 WeChat
        val scan = p["c.terminal"] == "1"
        val alipay = !scan && p["c.paytype"] == "1"
        envelope(1, mapOf(
            "orderid" to order.orderNum, "price" to price * 100, "describe" to courses.joinToString { it["name"] as String },
            "code_url" to if (scan) "weixin://wxpay/bizpayurl?pr=${order.orderNum}" else "",
            "alidata" to if (alipay) "out_trade_no=${order.orderNum}&total_amount=$price" else "",
            "appid" to "wx-edu-app", "noncestr" to UUID.randomUUID().toString().take(16), "sign" to md5(order.orderNum),
            "timestamp" to (System.currentTimeMillis() / 1000).toString(), "partnerid" to "edu-partner",
            "prepay_id" to if (!scan && !alipay) "wx${order.orderNum}" else "", "mweb_url" to "", "result" to 1
        ))
    }!!

    /** Amounts in cents, as in the order answer. */
    private fun orderJson(o: Order) = mapOf("id" to o.id, "orderNum" to o.orderNum, "allPrice" to o.price * 100,
        "payPrice" to if (o.status == 1) o.price * 100 else 0, "status" to o.status, "createTime" to o.createTime)

    private fun orderDetail(m: Member, p: Map<String, String>): Any {
        val order = orders.firstOrNull { it.member == m && it.id.toString() == p["c.orderid"] } ?: return envelope(0, null)
        return list(allCourses(m).filter { it["id"] in order.courseIds })
    }

    private fun coursePlay(p: Map<String, String>): Any = withMember(p) { m ->
        val c = allCourses(m).firstOrNull { it["id"] == p["c.id"] } ?: return@withMember envelope(0, null)
        if (c["buystate"] == 0) return@withMember envelope(2, null)
        val teacher = allTeachers(m).first { it["mid"] == c["mid"] }
        envelope(1, mapOf(
            "buystate" to c["buystate"], "depict" to c["_depict"], "handouturl" to c["_handouturl"], "course" to c["course"],
            "grade" to c["grade"], "id" to c["id"].toString().toInt(), "name" to c["name"], "playurl" to c["_playurl"],
            "state" to c["state"], "playcount" to members.count { c["id"] in it.played }, "buycount" to c["buycount"], "shareurl" to "share/course/${c["id"]}",
            "teacher" to clean(teacher)
        ))
    }!!

    private fun sendQuestion(p: Map<String, String>): Any = withMember(p) { m ->
        val content = p["content"].orEmpty()
        if (content.isBlank()) return@withMember envelope(0, "内容为空")
        val list = questions.getOrPut(p["cid"].orEmpty()) { Collections.synchronizedList(mutableListOf()) }
        list += mapOf("id" to list.size + 1, "depict" to content, "memberName" to m.name, "createTime" to dateTime.format(Date()),
            "img" to "", "parentID" to (p["parentID"]?.toIntOrNull() ?: 0))
        envelope(1, "发送成功")
    }!!

    private fun score(p: Map<String, String>): Any = withMember(p) { m ->
        val value = p["s.score"]?.toDoubleOrNull()
        if (value == null || p["s.cid"].isNullOrEmpty()) return@withMember envelope(3, "参数错误")
        scores += mapOf("member" to m.name, "cid" to p["s.cid"], "tid" to p["s.tid"], "score" to value, "depict" to p["s.depict"])
        envelope(1, "评价成功")
    }!!

    private fun search(p: Map<String, String>): Any {
        val keyword = p["c.keyword"].orEmpty().trim()
        if (keyword.isEmpty()) return list(emptyList())
        return list(allCourses(signedIn(p)).filter {
            listOf("name", "title", "truename", "course").any { k -> (it[k] as String?)?.contains(keyword) == true }
        })
    }

    // ---- init data and images ----

    private fun initData(): String = JsonObject().apply {
        add("areas", seed["areas"]); add("gradetypes", seed["gradetypes"])
        add("courses", seed["courses"]); add("resourcetypes", seed["resourcetypes"])
    }.toString()

    private fun gradeName(id: Int) = seed["gradetypes"].asJsonArray.flatMap { it.asJsonObject["grades"].asJsonArray }
        .map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }?.get("name")?.asString.orEmpty()

    /**
     * The upgrade's package, an uploaded picture, or else a solid placeholder, its colour taken from
     * the path so that different images differ.
     */
    private fun image(exchange: HttpExchange, path: String) {
        if (path.removePrefix("/") == seed["upgrade"].asJsonObject["downUrl"].asString)
            return send(exchange, 200, "application/vnd.android.package-archive", apk)
        uploads[path.removePrefix("/")]?.let { return send(exchange, 200, "image/png", it) }
        val rgb = path.hashCode()
        send(exchange, 200, "image/png", solidPng(120, 80, (rgb shr 16) and 0xff, (rgb shr 8) and 0xff, rgb and 0xff))
    }

    // ---- shapes ----

    private fun userJson(m: Member) = mapOf(
        "id" to m.id, "name" to m.name, "token" to m.token, "memberTypeID" to m.memberTypeId, "areaid" to m.areaId,
        "gradeid" to m.gradeId.toString(), "trueName" to m.trueName, "nickName" to m.nickName, "_detail" to detailJson(m),
        "firstTime" to if (m.nickName.isEmpty()) "1" else "0", "logintime" to dateTime.format(Date())
    )

    private fun detailJson(m: Member) = mapOf(
        "id" to m.id.toInt(), "name" to m.name, "area" to m.area, "areaid" to m.areaId.toIntOrNull(), "emaill" to m.email,
        "grade" to m.grade, "gradeid" to m.gradeId, "membertypeid" to m.memberTypeId, "nickname" to m.nickName,
        "pic" to m.pic, "schoolname" to m.schoolName, "schoolnum" to m.schoolNum, "sex" to m.sex,
        "truename" to m.trueName, "phone" to m.phone
    )

    private fun clean(item: Map<String, Any?>) = item.filterKeys { !it.startsWith("_") }

    private fun list(items: List<Map<String, Any?>>) = envelope(1, items.map { clean(it) }, total = items.size)

    private fun page(items: List<Map<String, Any?>>, offset: Int, rows: Int?): Any {
        val slice = items.drop(offset).let { if (rows != null && rows > 0) it.take(rows) else it }
        return envelope(1, slice.map { clean(it) }, total = items.size)
    }

    private fun envelope(result: Int, data: Any?, total: Int = 0, extra: Map<String, Any?> = emptyMap()) =
        linkedMapOf<String, Any?>("result" to result, "data" to data, "total" to total) + extra

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        if (exchange.requestMethod == "HEAD") return exchange.sendResponseHeaders(status, -1) // headers alone, no body
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split("=", limit = 2) + "").take(2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }.let { single ->
        // a list parameter (c.ids) comes as the same key repeated: join its values
        val repeated = raw.orEmpty().split("&").map { URLDecoder.decode(it.substringBefore("="), "UTF-8") }
        single.mapValues { (k, v) ->
            if (repeated.count { it == k } > 1) raw.orEmpty().split("&").filter { URLDecoder.decode(it.substringBefore("="), "UTF-8") == k }
                .joinToString(",") { URLDecoder.decode(it.substringAfter("="), "UTF-8") } else v
        }
    }

    /** The parts of a multipart form: text parts as they are, a file part as "file:" and the path it is served at. */
    private fun form(exchange: HttpExchange): Map<String, String> {
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: return emptyMap()
        val body = exchange.requestBody.readBytes()
        if (!type.startsWith("multipart/")) return query(String(body))
        val boundary = "--" + type.substringAfter("boundary=").trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        return text.split(boundary).mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val value = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            if (head.contains("filename=")) {
                val stored = "upload/u${ids.incrementAndGet()}.png"
                uploads[stored] = value.toByteArray(Charsets.ISO_8859_1)
                return@mapNotNull name to "file:$stored"
            }
            // the app sends some fields as the Latin-1 reading of their UTF-8 bytes: undo that
            val text = String(value.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            name to if (text.all { it.code <= 0xFF }) String(text.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8) else text
        }.toMap()
    }

    companion object {
        private val dateTime get() = SimpleDateFormat("yyyy-MM-dd HH:mm")
        private val day get() = SimpleDateFormat("yyyy-MM-dd")

        fun today(): String = day.format(Date())

        fun md5(text: String): String = md5(text.toByteArray())

        fun md5(bytes: ByteArray): String =
            MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

        fun solidPng(w: Int, h: Int, r: Int, g: Int, b: Int): ByteArray {
            val raw = ByteArrayOutputStream()
            repeat(h) { raw.write(0); repeat(w) { raw.write(r); raw.write(g); raw.write(b) } }
            val out = ByteArrayOutputStream()
            fun chunk(kind: String, data: ByteArray) {
                out.write(intBytes(data.size)); val body = kind.toByteArray() + data
                out.write(body); out.write(intBytes(CRC32().apply { update(body) }.value.toInt()))
            }
            out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            chunk("IHDR", intBytes(w) + intBytes(h) + byteArrayOf(8, 2, 0, 0, 0))
            val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
            val compressed = ByteArrayOutputStream()
            val buf = ByteArray(8192)
            while (!deflater.finished()) compressed.write(buf, 0, deflater.deflate(buf))
            chunk("IDAT", compressed.toByteArray())
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }

        private fun intBytes(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())

        /** Runs the server on its own, at the port given last or that of the app's setting. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.lastOrNull()?.toIntOrNull() ?: 18964
            CourseServer(port).start()
            println("course server on 127.0.0.1:$port")
        }
    }
}
