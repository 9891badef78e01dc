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
    class Consultant(val mobile: String, var role: String, var auditState: String, var lecturer: Boolean = false) {
        val userId = UUID.randomUUID().toString()
        var nickname = "咨询师" + mobile.takeLast(4)
    }

    class Version(var appVersionCode: Int, var appVersionName: String, var content: String, var force: Boolean)

    val consultants = LinkedHashMap<String, Consultant>()
    /** token -> mobile of the consultant signed in with it */
    val sessions = HashMap<String, String>()
    /** mobile -> the last login code sent to it (the SMS that the stand-in does not send) */
    val sentCodes = HashMap<String, String>()
    var latest = Version(1, "1.0.0", "", false)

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
        val query = params(ex.requestURI.rawQuery) + params(String(ex.requestBody.readBytes()))
        val user = sessions[ex.requestHeaders.getFirst("token").orEmpty()]?.let { consultants[it] }
        val (type, body) = if (path.endsWith(".html") || path.isEmpty()) {
            "text/html" to "<html><body><h1>$path</h1></body></html>"
        } else {
            "application/json" to gson.toJson(answer(path, query, user))
        }
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun ok(data: Any?) = mapOf("code" to "1", "message" to "success", "data" to data)

    private fun fail(code: String, message: String) = mapOf("code" to code, "message" to message, "data" to null)

    private fun userData(c: Consultant, token: String?) = mapOf(
        "userId" to c.userId, "userKey" to c.userId, "mobile" to c.mobile, "nickname" to c.nickname,
        "role" to c.role, "auditState" to c.auditState, "token" to token,
    )

    @Synchronized
    fun answer(path: String, q: Map<String, String>, user: Consultant?): Map<String, Any?> = when (path) {
        "wwyy/article/user/sendLoginCode" -> {
            val mobile = q["mobile"].orEmpty()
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
                "downloadUrl" to "http://127.0.0.1:$port/app/wzh-${latest.appVersionName}.apk",
            ))
        }
        else -> fail("404", "no such call: $path")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            BackendServer(args.firstOrNull()?.toInt() ?: 8765).start()
            println("backend stand-in on 127.0.0.1:${args.firstOrNull() ?: 8765}")
        }
    }
}
