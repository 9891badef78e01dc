// Stand-in for the app's backend (the HTTP API the presenters call and the web host of the H5
// pages): a small server on this machine that keeps its state while it runs and serves only the
// calls the app's jobs make. Answers are {code, message, data}; code "1" is success.
package stub.backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.random.Random

class BackendServer(val port: Int = 8765) {
    class Consultant(var mobile: String, var role: String, var auditState: String, var lecturer: Boolean = false) {
        val userId = UUID.randomUUID().toString()
        var nickname = "咨询师" + mobile.takeLast(4)
        /** The WeChat account signed in with; null for a mobile login. */
        var openUserId: String? = null
        val messages = ArrayList<Message>()
    }

    /** A message to a consultant: status "1" unread, "2" read; routeInfo is what it opens. */
    class Message(val id: String, val type: Int, val title: String, var status: String = "1", val routeInfo: String? = null)

    class Version(var appVersionCode: Int, var appVersionName: String, var content: String, var force: Boolean)

    val consultants = LinkedHashMap<String, Consultant>()
    /** token -> mobile of the consultant signed in with it */
    val sessions = HashMap<String, String>()
    /** mobile -> the last login code sent to it (the SMS that the stand-in does not send) */
    val sentCodes = HashMap<String, String>()
    var latest = Version(1, "1.0.0", "", false)
    /** Each version's APK as served for download. */
    var apk = ByteArray(64 * 1024) { it.toByte() }
    /** The log file the backend asks the app for (in the app's files), and the logs sent so far. */
    var logPath: String? = "logs/wzh.log"
    val uploadedLogs = ArrayList<String>()
    /** Mobiles of consultants whose MQTT connection was dropped at logout. */
    val mqttBlacklist = HashSet<String>()

    /** The IM session of a consult order: the consultant (mobile), the client and their messages. */
    class ImSession(val orderNo: String, val consultant: String, val userId: String) {
        var state = "1"
        var title = ""
        val messages = ArrayList<MutableMap<String, Any?>>()
    }

    /** orderNo -> its IM session */
    val imSessions = LinkedHashMap<String, ImSession>()
    /** userId -> the MQTT client type it reported online with */
    val online = HashMap<String, String>()
    /** The MQTT broker the app is told to connect to. */
    var mqttHost = "127.0.0.1"
    var mqttPort = 1883
    private var nextMsgId = 1L
    /** The chat's calls (module_chat). */
    val chat = ChatBackend(this)

    /** The live rooms (LiveBackend.kt). */
    val live = LiveBackend(this)
    private val gson = Gson()
    private var server: HttpServer? = null

    fun start(): BackendServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newCachedThreadPool()
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val raw = String(ex.requestBody.readBytes())
        val form = ex.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")
        val query = params(ex.requestURI.rawQuery) + (if (form) params(raw) else mapOf("body" to raw))
        val user = sessions[ex.requestHeaders.getFirst("token").orEmpty()]?.let { consultants[it] }
        val (type, bytes) = when {
            path.endsWith(".apk") -> "application/vnd.android.package-archive" to apk
            path.endsWith(".html") || path.isEmpty() -> "text/html" to "<html><body><h1>$path</h1></body></html>".toByteArray()
            else -> "application/json" to gson.toJson(answer(path, query, user)).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    fun ok(data: Any?) = mapOf("code" to "1", "message" to "success", "data" to data)

    fun fail(code: String, message: String) = mapOf("code" to code, "message" to message, "data" to null)

    private fun userData(c: Consultant, token: String?) = mapOf(
        "userId" to c.userId, "userKey" to c.userId, "mobile" to c.mobile, "nickname" to c.nickname, "openUserId" to c.openUserId,
        "role" to c.role, "auditState" to c.auditState, "token" to token,
    )

    /** Whether code is the one last sent to mobile; a code is used once. */
    private fun codeMatches(mobile: String?, code: String?) = code != null && sentCodes[mobile] == code && sentCodes.remove(mobile) != null

    /** The consultant's account moves to a new mobile, with its sessions. */
    private fun moveMobile(c: Consultant, mobile: String) {
        consultants.remove(c.mobile)
        sessions.replaceAll { _, m -> if (m == c.mobile) mobile else m }
        c.mobile = mobile
        consultants[mobile] = c
    }

    private fun message(user: Consultant, q: Map<String, String>) = user.messages.find { it.id == q["id"] }

    @Synchronized
    fun answer(path: String, q: Map<String, String>, user: Consultant?): Map<String, Any?> = if (user == null && path in SIGNED_IN) {
        fail("401", "未登录")
    } else when (path) {
        "wwyy/article/user/sendLoginCode", "wwyy/article/user/bindCode" -> {
            val mobile = q["mobile"] ?: user?.mobile.orEmpty()
            if (mobile.length != 11) fail("0", "手机号错误")
            else ok(String.format("%04d", Random.nextInt(10000)).also { sentCodes[mobile] = it })
        }
        "wwyy/article/mobileLogin" -> {
            val mobile = q["mobile"].orEmpty()
            if (sentCodes[mobile] == null || sentCodes[mobile] != q["code"]) fail("0", "验证码错误")
            else {
                sentCodes.remove(mobile)
                // A new mobile signs up as an applicant (role 0) whose audit is pending (1).
                val c = consultants.getOrPut(mobile) { Consultant(mobile, "0", "1") }
                val token = UUID.randomUUID().toString()
                sessions[token] = mobile
                ok(userData(c, token))
            }
        }
        "wwyy/article/user/refreshToken", "wwyy/article/user/info" ->
            if (user == null) fail("401", "未登录") else ok(userData(user, q["token"]))
        "wwyy/zixun/checkConsultantLogin" -> when {
            user == null -> fail("401", "未登录")
            user.lecturer -> fail("2034", "讲师账号")
            else -> ok(mapOf("role" to user.role, "auditState" to user.auditState))
        }
        "wwyy/article/app/checkAppUpdate" -> {
            val installed = q["versionCode"]?.toIntOrNull() ?: 0
            ok(mapOf(
                "appVersionCode" to latest.appVersionCode, "appVersionName" to latest.appVersionName,
                "content" to latest.content, "force" to latest.force,
                "needUpdate" to (latest.appVersionCode > installed),
                "downloadUrl" to "http://127.0.0.1:$port/app/wzh-${latest.appVersionName}.apk", "version" to latest.appVersionName,
            ))
        }
        "wwyy/article/user/bindMobile" -> when {
            consultants.containsKey(q["mobile"]) -> fail("0", "手机号已被绑定")
            !codeMatches(q["mobile"], q["code"]) -> fail("0", "验证码错误")
            else -> ok(q["mobile"]).also { moveMobile(user!!, q["mobile"]!!) }
        }
        "wwyy/article/user/changeBindMobile" -> when {
            q["mobile"]?.length != 11 || consultants.containsKey(q["mobile"]) -> fail("0", "手机号不可用")
            !codeMatches(user!!.mobile, q["code"]) -> fail("0", "验证码错误")
            else -> ok(q["mobile"]).also { moveMobile(user, q["mobile"]!!) }
        }
        "wwyy/article/user/updateNickname" ->
            if (q["nickname"].isNullOrBlank()) fail("0", "昵称为空") else ok(q["nickname"].also { user!!.nickname = it!! })
        "wwyy/article/user/logout" -> ok(sessions.entries.removeIf { it.value == user!!.mobile })
        "wwyy/zixun/mqttIm/addToBlacklist" -> ok(mqttBlacklist.add(user!!.mobile))
        "wwyy/article/userMsg/list" -> {
            val type = q["type"]?.toIntOrNull()
            val size = q["pageSize"]?.toIntOrNull() ?: 10
            val page = user!!.messages.filter { it.type == type }.drop(((q["pageNo"]?.toIntOrNull() ?: 1) - 1) * size).take(size)
            ok(page.map { mapOf("id" to it.id, "title" to it.title, "status" to it.status, "routeInfo" to it.routeInfo) })
        }
        "wwyy/article/userMsg/updateStatus" -> message(user!!, q)?.let { it.status = q["status"] ?: "2"; ok(it.id) } ?: fail("0", "消息不存在")
        "wwyy/article/userMsg/delete" -> ok(user!!.messages.removeIf { it.id == q["id"] })
        "wwyy/article/userMsg/updateAll2Read" -> ok(user!!.messages.filter { q["type"] == null || "${it.type}" == q["type"] }.onEach { it.status = "2" }.size)
        "wwyy/qa/userMsg/unreadCount" -> ok(user!!.messages.count { it.status == "1" && (q["type"] == null || "${it.type}" == q["type"]) })
        "wwyy/fun/getNeedUploadFilePath" -> ok(logPath)
        "wwyy/fun/uploadLog" -> {
            uploadedLogs.add(q["body"].orEmpty())
            ok(listOf("log${uploadedLogs.size}"))
        }
        "wwyy/article/user/close" -> when {
            user == null -> fail("401", "未登录")
            q["code"] == null || sentCodes.remove(user.mobile) != q["code"] -> fail("0", "验证码错误")
            else -> {
                consultants.remove(user.mobile)
                sessions.values.removeAll { it == user.mobile }
                ok(null)
            }
        }
        else -> if (path.startsWith(LiveBackend.PATH)) live.answer(path.removePrefix(LiveBackend.PATH), q, user) ?: fail("404", "no such call: $path")
        else if (!path.startsWith(IM)) fail("404", "no such call: $path")
        else if (user == null) fail("401", "未登录") else im(path.removePrefix(IM), q, user)
    }

    private fun sessionData(s: ImSession) = mapOf("orderNo" to s.orderNo, "userId" to s.userId, "state" to s.state,
        "title" to s.title, "unread" to s.messages.count { it["read"] == false })

    /**
     * Adds a message to the session (msgType "1" text; type 101 a message, 800 recalled; status "1"
     * sent); one from the client stays unread until the consultant reads it.
     */
    fun message(s: ImSession, fromUserId: String, content: String, type: String = "1") = mutableMapOf<String, Any?>(
        "msgId" to nextMsgId, "msgUid" to "${nextMsgId++}", "fromUserId" to fromUserId, "content" to content, "msgType" to type,
        "type" to 101, "status" to "1", "msgClassify" to "1", "sendTime" to System.currentTimeMillis(),
        "read" to (fromUserId != s.userId), "msgInfoExtraBean" to mapOf("orderNo" to s.orderNo),
    ).also { s.messages += it }

    private fun im(call: String, q: Map<String, String>, u: Consultant): Map<String, Any?> {
        val mine = imSessions.values.filter { it.consultant == u.mobile }
        val s = imSessions[q["orderNo"]]?.takeIf { it.consultant == u.mobile }
        chat.answer(call, q, u, s)?.let { return it }
        return when (call) {
            "session/create" -> ok(sessionData(imSessions.getOrPut(q["orderNo"].orEmpty()) { ImSession(q["orderNo"].orEmpty(), u.mobile, q["userId"].orEmpty()) }))
            "session/list" -> ok(mine.map(::sessionData))
            "group/list" -> ok(mine.filter { it.state == "1" }.map(::sessionData))
            "contact/list" -> ok(mine.map { it.userId }.distinct())
            "user/info" -> ok(userData(consultants.values.find { it.userId == q["userId"] } ?: u, null))
            "user/update" -> ok(userData(u.apply { q["nickname"]?.let { nickname = it } }, null))
            "server/info" -> ok(mapOf("host" to mqttHost, "port" to mqttPort))
            "config" -> ok(mapOf("host" to mqttHost, "port" to mqttPort, "clientId" to u.userId, "userName" to u.mobile, "topics" to listOf("im/${u.userId}")))
            "client/type" -> ok(null).also { online[u.userId] = q["mqttClientType"].orEmpty() }
            "client/onlineStatus" -> (q["userId"]?.ifEmpty { null } ?: u.userId).let { id -> ok(mapOf("onlineStatus" to (id in online), "mqttClientType" to online[id])) }
            "factoryType" -> ok(listOf("声网", "阿里钉钉", "腾讯").mapIndexed { i, name -> mapOf("factoryType" to "${i + 1}", "name" to name) })
            "message/offline" -> ok(mine.flatMap { it.messages }.filter { it["read"] == false })
            "notice/list" -> ok(mine.flatMap { it.messages }.filter { it["msgType"] == "notice" })
            else -> if (s == null) fail("0", "没有该订单") else when (call) {
                "session/info", "group/info" -> ok(sessionData(s))
                "group/members" -> ok(listOf(u.userId, s.userId))
                "session/close" -> ok(sessionData(s.apply { state = "2" }))
                "session/update" -> ok(sessionData(s.apply { q["title"]?.let { title = it } }))
                "message/read" -> ok(null).also { s.messages.forEach { it["read"] = true } }
                "message/list" -> ok(s.messages)
                "greetings" -> ok(listOf(message(s, u.userId, "您好，我是${u.nickname}，很高兴为您服务", "greeting")))
                else -> fail("404", "no such call: $IM$call")
            }
        }
    }

    companion object {
        const val IM = "wwyy/zixun/mqttIm/"
        /** The calls that need a signed-in consultant. */
        val SIGNED_IN = setOf("wwyy/article/user/bindMobile", "wwyy/article/user/changeBindMobile", "wwyy/article/user/updateNickname",
            "wwyy/article/user/logout", "wwyy/zixun/mqttIm/addToBlacklist", "wwyy/article/userMsg/list",
            "wwyy/article/userMsg/updateStatus", "wwyy/article/userMsg/delete", "wwyy/fun/uploadLog",
            "wwyy/article/userMsg/updateAll2Read", "wwyy/qa/userMsg/unreadCount")

        @JvmStatic
        fun main(args: Array<String>) {
            BackendServer(args.firstOrNull()?.toInt() ?: 8765).start()
            println("backend stand-in on 127.0.0.1:${args.firstOrNull() ?: 8765}")
        }
    }
}
