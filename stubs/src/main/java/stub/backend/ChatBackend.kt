// The backend stand-in's chat calls (module_chat), beside BackendServer's IM calls: an order's
// details, its history, sending, forwarding, recalling and deleting messages, the consultant's
// work state, quick phrases, card and agreements, and uploaded files. Each new message of a client
// and each recall is published to the order's topic on the MQTT broker the backend hands out.
// The call screen's calls too: an order's call config (its RTC room), and each call's state, end,
// net state reports and device controls; an ended call leaves its record in the order's chat.
package stub.backend

import com.google.gson.Gson
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.util.UUID

class ChatBackend(private val backend: BackendServer) {
    /** The clients' names, by userId. */
    val clientNames = HashMap<String, String>()
    /** The consultants' work state (1 online, 0 offline), quick phrases and card, by mobile. */
    val workStates = HashMap<String, Int>()
    val words = HashMap<String, MutableList<Map<String, String>>>()
    val cards = HashMap<String, MutableMap<String, Any?>>()
    /** The agreements made, and the files uploaded (id -> content). */
    val contracts = ArrayList<Map<String, Any?>>()
    val files = HashMap<String, String>()
    /** The kind of call each order is (1 video, 0 voice; video unless set), and the calls made. */
    val callTypes = HashMap<String, Int>()
    val calls = ArrayList<Call>()
    private val gson = Gson()

    /** A call of an order: state "1" calling, "2" talking, "3" ended with its status and reason. */
    class Call(val orderNo: String, val roomId: String) {
        var state = ""
        var status = ""
        var reason = ""
        var connected = false
        var duration = 0
        val netStates = ArrayList<Map<String, String>>()
        val commands = LinkedHashMap<String, Boolean>()
    }
    private var client: MqttClient? = null

    /** A consult order of the consultant with a client, and its chat. */
    fun open(orderNo: String, consultant: BackendServer.Consultant, clientId: String, clientName: String) = synchronized(backend) {
        clientNames[clientId] = clientName
        backend.imSessions.getOrPut(orderNo) { BackendServer.ImSession(orderNo, consultant.mobile, clientId) }
    }

    /** The client writes in the order's chat. */
    fun fromClient(orderNo: String, content: String, type: Int = 101) = synchronized(backend) {
        val s = backend.imSessions.getValue(orderNo)
        backend.message(s, s.userId, content).also { it["type"] = type; publish(s.orderNo, it) }
    }

    /** The message is recalled: it shows as recalled, and a notice goes out naming it. */
    fun recall(s: BackendServer.ImSession, msg: MutableMap<String, Any?>) {
        msg["type"] = 800
        msg["recallStatus"] = "1"
        publish(s.orderNo, mapOf("type" to 800, "msgInfoExtraBean" to mapOf("orderNo" to s.orderNo, "msgUid" to msg["msgUid"])))
    }

    private fun publish(orderNo: String, msg: Map<String, Any?>) = runCatching {
        val uri = "tcp://${backend.mqttHost}:${backend.mqttPort}"
        val c = client?.takeIf { it.isConnected && it.serverURI == uri }
            ?: MqttClient(uri, "backend-" + UUID.randomUUID(), MemoryPersistence()).apply { connect() }.also { client = it }
        c.publish("im/order/$orderNo", gson.toJson(msg).toByteArray(), 1, false)
    }

    private fun find(u: BackendServer.Consultant, uid: String) = backend.imSessions.values.filter { it.consultant == u.mobile }
        .flatMap { s -> s.messages.map { s to it } }.find { it.second["msgUid"] == uid }

    /** The answer to a chat call, or null when the call is not the chat's. */
    fun answer(call: String, q: Map<String, String>, u: BackendServer.Consultant, s: BackendServer.ImSession?): Map<String, Any?>? = when (call) {
        "practiceRecords" -> if (s == null) backend.fail("0", "没有该订单") else backend.ok(mapOf(
            "orderNo" to s.orderNo, "businessType" to (q["businessType"]?.toIntOrNull() ?: 8),
            "zxUser" to mapOf("userId" to s.userId, "userKey" to s.userId, "nickname" to clientNames[s.userId]),
            "consultantuser" to mapOf("userId" to u.userId, "nickname" to u.nickname),
            "preOrderNo" to backend.imSessions.values.takeWhile { it !== s }.lastOrNull { it.userId == s.userId && it.consultant == u.mobile }?.orderNo,
        ))
        "message/send" -> if (s == null) backend.fail("0", "没有该订单") else backend.ok(backend.message(s, u.userId, q["content"].orEmpty(), q["msgType"] ?: "1").apply {
            q["type"]?.toIntOrNull()?.let { put("type", it) }
            q["status"]?.let { put("status", it) }
            q["extra"]?.ifEmpty { null }?.let { put("extra", it) }
        })
        // order "1": every message after msgId; else the 20 before it (the latest 20 without one)
        "message/history" -> if (s == null) backend.fail("0", "没有该订单") else {
            val id = q["msgId"]?.toLongOrNull()
            backend.ok(if (q["order"] == "1") s.messages.filter { (it["msgId"] as Long) > (id ?: 0) }
            else s.messages.filter { (it["msgId"] as Long) < (id ?: Long.MAX_VALUE) }.takeLast(20))
        }
        "message/forward" -> if (s == null) backend.fail("0", "没有该订单") else backend.ok(q["msgIds"].orEmpty().split(",").mapNotNull { find(u, it)?.second }
            .map { backend.message(s, u.userId, it["content"].toString(), it["msgType"].toString()) })
        "message/recall" -> find(u, q["msgId"].orEmpty())?.takeIf { it.second["fromUserId"] == u.userId }
            ?.let { (session, msg) -> recall(session, msg); backend.ok(msg["msgUid"]) } ?: backend.fail("0", "只能撤回自己的消息")
        "message/delete" -> q["msgIds"].orEmpty().split(",").toSet().let { ids ->
            backend.ok(backend.imSessions.values.filter { it.consultant == u.mobile }.sumOf { session ->
                session.messages.count { it["msgUid"] in ids }.also { session.messages.removeAll { it["msgUid"] in ids } }
            })
        }
        "workState" -> backend.ok(q["state"]?.toIntOrNull()?.also { workStates[u.mobile] = it } ?: workStates[u.mobile] ?: 0)
        "word/list" -> backend.ok(words.getOrPut(u.mobile) {
            mutableListOf(mapOf("content" to "您好，请问有什么可以帮您？", "type" to "1"), mapOf("content" to "心理咨询服务协议", "type" to "2"))
        })
        "consultant/detail" -> backend.ok(cards.getOrPut(u.mobile) {
            mutableMapOf("id" to u.userId, "name" to u.nickname, "counselorLevel" to "二级咨询师", "remark" to "擅长情绪与关系困扰",
                "typeName" to "个人成长", "address" to "", "consultingFee" to 30000)
        })
        "contract/create" -> if (s == null || q["content"].isNullOrEmpty()) backend.fail("0", "创建协议失败") else {
            val no = "HT" + (contracts.size + 1)
            backend.ok(mapOf("contractNo" to no, "contractUrl" to "zixun/contract.html?contractNo=$no",
                "agreetList" to listOf(mapOf("name" to q["content"]))).also { contracts += it + ("orderNo" to s.orderNo) })
        }
        "liveConfig" -> if (s == null) backend.fail("0", "没有该订单") else backend.ok(mapOf(
            "roomId" to "call-${s.orderNo}", "userId" to u.userId, "userSig" to "sig-${u.userId}", "sdkAppId" to 1400000000,
            "liveType" to (callTypes[s.orderNo] ?: 1), "liveFactoryType" to (q["liveFactoryType"] ?: "3"),
            "mqttClientType" to backend.online[s.userId], "isRecord" to false,
        ))
        "call/state" -> backend.imSessions[q["orderNo"]]?.takeIf { it.consultant == u.mobile }?.let { session ->
            val call = calls.lastOrNull { it.orderNo == session.orderNo && it.roomId == q["roomId"].orEmpty() && it.state != "3" }
                ?: Call(session.orderNo, q["roomId"].orEmpty()).also { calls += it }
            call.state = q["state"].orEmpty()
            if (call.state == "3") {
                call.status = q["status"].orEmpty()
                call.reason = q["reason"].orEmpty()
                call.connected = q["connected"] == "true"
                call.duration = q["duration"]?.toIntOrNull() ?: 0
                val said = if (call.duration > 0) String.format("通话时长 %02d:%02d", call.duration / 60, call.duration % 60) else "通话已结束"
                val record = backend.message(session, u.userId, call.reason.ifEmpty { said }, "10")
                record["msgInfoExtraBean"] = mapOf("orderNo" to session.orderNo, "mediaType" to if (q["liveType"] == "1") "video" else "voice")
                publish(session.orderNo, record)
            }
            backend.ok(call.state)
        } ?: backend.fail("0", "没有该订单")
        "call/netState" -> calls.lastOrNull { it.roomId == q["roomId"] }?.let { call ->
            call.netStates += q.filterKeys { it in setOf("userId", "status", "remark", "isPeer", "type") }
            backend.ok(call.netStates.size)
        } ?: backend.fail("0", "没有该通话")
        "call/command" -> calls.lastOrNull { it.roomId == q["roomId"] }?.let { call ->
            call.commands[q["command"].orEmpty()] = q["on"] == "true"
            backend.ok(call.commands)
        } ?: backend.fail("0", "没有该通话")
        "file/upload" -> UUID.randomUUID().toString().let { id ->
            files[id] = q["body"].orEmpty()
            backend.ok(listOf("http://127.0.0.1:${backend.port}/${BackendServer.IM}file/$id"))
        }
        else -> null
    }
}
