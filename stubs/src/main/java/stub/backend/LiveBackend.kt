// The backend stand-in's live rooms (see BackendServer): lives by their config id with their
// lecturers, sale, state, counts, messages, mic requests, lotteries and goods. It answers the live
// room's calls from this state, and what changes a room reaches the live's chat room through the IM
// stand-in as the notices the room reads (liveStatistics, liveInteraction, liveLottery, ...).
package stub.backend

import com.google.gson.Gson
import io.rong.imlib.RongIMClient
import io.rong.message.TextMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class LiveBackend(private val server: BackendServer) {
    class Lecturer(val userKey: String, val name: String, val type: String = "1")

    /** A mic request: status "1" applying, "2" connected, "3" ended. */
    class Interaction(val id: String, val userKey: String, val nickName: String, val interactType: String) {
        var status = "1"
        val createTime = System.currentTimeMillis()
    }

    class Lottery(val id: String, val joinType: String, val sendContent: String?, val drawTime: Long) {
        val joined = LinkedHashSet<String>()
    }

    class Recommend(val id: String, val name: String, val routeInfo: String?, var realTimeDisplay: Boolean = false)

    class Live(val liveConfigId: String, val name: String, val lecturers: List<Lecturer>) {
        val liveCode = "live-$liveConfigId"
        /** Sold (sellType): only its buyers may watch. */
        var paid = false
        val buyers = HashSet<String>()
        var showStatus = 1
        var streamStatus = 1
        var startTime: Long? = null
        var likes = 0
        val viewers = LinkedHashSet<String>()
        var openInteraction = "1"
        var interactType = "0"
        val interactions = ArrayList<Interaction>()
        /** The users the live names for the mic: the host takes them on without asking. */
        val marked = HashSet<String>()
        val lotteries = ArrayList<Lottery>()
        val recommends = ArrayList<Recommend>()
        /** The chat's messages by their id, and the one pinned. */
        val messages = LinkedHashMap<String, Map<String, Any?>>()
        var top: String? = null
        /** Each user's state in the room as last reported: status and type. */
        val userStatus = HashMap<String, Pair<String, String>>()
    }

    val lives = LinkedHashMap<String, Live>()
    private val gson = Gson()

    init {
        // A chat line joins the live's lotteries that take one (joinType "2" its text, "3" any).
        RongIMClient.Server.onMessage = { message ->
            val text = (message.content as? TextMessage)?.content?.let { gson.fromJson(it, Map::class.java)["content"] as? String }
            synchronized(server) {
                lives.values.find { it.liveCode == message.targetId }?.let { live -> joinBy(live, message.senderUserId) { it.joinType == "3" || it.joinType == "2" && it.sendContent == text } }
            }
        }
    }

    /** Joins the user to the live's lotteries not yet drawn that the way they took joins. */
    private fun joinBy(live: Live, userId: String?, way: (Lottery) -> Boolean) {
        live.lotteries.filter { it.drawTime > System.currentTimeMillis() && way(it) }.forEach { it.joined += userId ?: return }
    }

    fun add(live: Live) = synchronized(server) { live.also { lives[it.liveConfigId] = it } }

    /** A live call (path below wwyy/course/live/), answered from the state; null for no such call. */
    fun answer(call: String, q: Map<String, String>, user: BackendServer.Consultant?): Map<String, Any?>? {
        if (user == null) return mapOf("code" to "401", "message" to "未登录", "data" to null)
        val live = lives[q["liveConfigId"]] ?: lives.values.find { it.liveCode == q["liveCode"] }
            ?: lives.values.find { l -> l.lotteries.any { it.id == q["lotteryConfigId"] } || q["imMessageId"] in l.messages }
            ?: return fail("直播不存在")
        val mine = live.interactions.lastOrNull { it.userKey == user.userId && it.status != "3" }
        return when (call) {
            "info" -> run { if (live.viewers.add(user.userId)) statistics(live); ok(config(live, user)) }
            "imToken" -> ok(RongIMClient.Server.token(user.userId))
            "user/status" -> ok(true).also {
                live.userStatus[user.userId] = q["status"].orEmpty() to q["type"].orEmpty()
                // A lecturer's report of type 0 is their start: the live streams.
                if (q["type"] == "0" && live.lecturers.any { it.userKey == user.userId }) state(live, 1, 1)
            }
            "message/top" -> live.messages[q["imMessageId"]]?.let { ok(it) } ?: fail("消息不存在")
            "like" -> run {
                live.likes += q["count"]?.toIntOrNull() ?: 0
                joinBy(live, user.userId) { it.joinType == "4" }
                statistics(live)
                ok(live.likes)
            }
            "interaction/list" -> ok(requests(live))
            "userSig" -> ok(mapOf("userId" to user.userId, "roomId" to live.liveCode, "userSig" to "sig-${user.userId}", "sdkAppId" to 1400000000))
            "interaction/apply" -> when {
                live.openInteraction != "1" -> fail("主持人未开放连线")
                mine != null -> ok(mine.id)
                else -> ok(Interaction(UUID.randomUUID().toString(), user.userId, user.nickname, q["interactType"] ?: "0")
                    .also { live.interactions += it; notifyInteraction(live, it.id, "0") }.id)
            }
            // The host hears a request withdrawn (type 1) or a guest gone (type 2).
            "interaction/cancel", "interaction/offline" -> ok(mine != null).also {
                mine?.status = "3"
                mine?.let { notifyInteraction(live, it.id, if (call == "interaction/cancel") "1" else "2") }
            }
            "interaction/receive" -> ok(interact(live, q["interactionId"].orEmpty(), "3"))
            "interaction/shutdown" -> ok(interact(live, q["interactionId"].orEmpty(), "4"))
            "dismiss" -> ok(true).also { state(live, 2, 0) }
            "lottery/list" -> ok(live.lotteries.map(::lottery))
            "lottery/detail" -> live.lotteries.find { it.id == q["lotteryConfigId"] }?.let { ok(lottery(it)) } ?: fail("抽奖不存在")
            "lottery/join" -> live.lotteries.find { it.id == q["lotteryConfigId"] }?.let { ok(it.joined.add(user.userId)) } ?: fail("抽奖不存在")
            "recommend/list" -> ok(live.recommends.map { mapOf("id" to it.id, "name" to it.name, "routeInfo" to it.routeInfo, "realTimeDisplay" to it.realTimeDisplay) })
            else -> null
        }
    }

    private fun ok(data: Any?) = mapOf("code" to "1", "message" to "success", "data" to data)

    private fun fail(message: String) = mapOf("code" to "0", "message" to message, "data" to null)

    private fun config(live: Live, user: BackendServer.Consultant): Map<String, Any?> {
        val lecturers = live.lecturers.map { mapOf("lecturerId" to it.userKey, "userKey" to it.userKey, "lecturerName" to it.name, "lecturerType" to it.type) }
        return mapOf(
            "name" to live.name, "liveCode" to live.liveCode, "masterLiveCode" to live.liveCode, "liveConfigId" to live.liveConfigId,
            "liveLecturer" to lecturers.firstOrNull(), "liveLecturerList" to lecturers,
            "liveInteractionBean" to requests(live),
            "listLine" to listOf(mapOf("isSelect" to true, "name" to "高清"), mapOf("isSelect" to false, "name" to "纯音频")),
            "listFill" to listOf(mapOf("isSelect" to true, "isFill" to false)),
            "likeTimes" to "${live.likes}", "joinTimes" to "${live.viewers.size}",
            "openInteraction" to live.openInteraction, "interactType" to live.interactType,
            "showStatus" to live.showStatus, "streamStatus" to live.streamStatus, "startTime" to live.startTime,
            "width" to 1280, "height" to 720, "imToken" to RongIMClient.Server.token(user.userId),
            "isUserBuy" to (user.userId in live.buyers), "sellType" to live.paid, "chatRoomServiceType" to "1",
            "liveSigBean" to mapOf("userId" to user.userId, "roomId" to live.liveCode, "userSig" to "sig-${user.userId}", "sdkAppId" to 1400000000),
        )
    }

    /** The requests not yet ended, as the lists show them. */
    private fun requests(live: Live) = live.interactions.filter { it.status != "3" }.map { interaction(live, it) }

    private fun interaction(live: Live, it: Interaction) = mapOf("id" to it.id, "status" to it.status, "userKey" to it.userKey,
        "nickName" to it.nickName, "interactType" to it.interactType, "liveConfigId" to live.liveConfigId, "isMarked" to (it.userKey in live.marked),
        "createTime" to SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.ENGLISH).format(Date(it.createTime)))

    private fun lottery(it: Lottery) = mapOf("id" to it.id, "joinType" to it.joinType, "sendContent" to it.sendContent, "drawTime" to it.drawTime)

    /** A notice into the live's chat room, as the room reads it. */
    private fun notify(live: Live, name: String, extra: Map<String, Any?>) {
        val message = mapOf("name" to name, "msgInfoExtraBean" to extra + ("liveConfigId" to live.liveConfigId))
        RongIMClient.Server.send(live.liveCode, "system", TextMessage.obtain(gson.toJson(message)))
    }

    private fun notifyInteraction(live: Live, interactionId: String, type: String) =
        notify(live, "liveInteraction", mapOf("type" to type, "interactionId" to interactionId))

    /** The live's state (showStatus 1 on, 2 ended; streamStatus 1 streaming) as the room shows it. */
    private fun state(live: Live, showStatus: Int, streamStatus: Int) {
        live.showStatus = showStatus
        live.streamStatus = streamStatus
        notify(live, "liveStatus", mapOf("showStatus" to showStatus, "streamStatus" to streamStatus))
    }

    private fun statistics(live: Live) = notify(live, "liveStatistics", mapOf("joinTimes" to "${live.viewers.size}", "likeTimes" to "${live.likes}"))

    // What the live's host (or its lecturer) does; each reaches the room's chat.

    /** A chat line from a user (a lecturer or another viewer); its id can be pinned. */
    fun say(live: Live, userKey: String, nickName: String, content: String): String = synchronized(server) {
        val id = UUID.randomUUID().toString()
        val message = mapOf("type" to 15, "targetId" to live.liveCode, "userKey" to userKey, "nickName" to nickName, "content" to content)
        live.messages[id] = message
        RongIMClient.Server.send(live.liveCode, userKey, TextMessage.obtain(gson.toJson(message)))
        id
    }

    /** Pins a message (null: unpins). */
    fun pin(live: Live, messageId: String?) = synchronized(server) {
        live.top = messageId
        notify(live, "liveImMessageTop", mapOf("top" to (messageId != null), "imMessageId" to messageId))
    }

    /** Takes a user's request onto the mic (type "3"), or ends a connection (type "2", "4" or "5"); false for no such request. */
    fun interact(live: Live, interactionId: String, type: String): Boolean = synchronized(server) {
        val interaction = live.interactions.find { it.id == interactionId } ?: return false
        interaction.status = if (type == "3") "2" else "3"
        notifyInteraction(live, interactionId, type)
        true
    }

    /** Starts a lottery drawn in drawInMillis (state "2"), draws it ("3") or cancels it ("4"). */
    fun startLottery(live: Live, joinType: String, sendContent: String?, drawInMillis: Long): Lottery = synchronized(server) {
        Lottery(UUID.randomUUID().toString(), joinType, sendContent, System.currentTimeMillis() + drawInMillis).also {
            live.lotteries += it
            notify(live, "liveLottery", mapOf("lotteryState" to "2", "lotteryId" to it.id))
        }
    }

    fun endLottery(live: Live, lotteryId: String, state: String) = synchronized(server) {
        if (state == "4") live.lotteries.removeIf { it.id == lotteryId }
        notify(live, "liveLottery", mapOf("lotteryState" to state, "lotteryId" to lotteryId))
    }

    /** Recommends a good now (type "1"), or takes the recommendation off. */
    fun recommend(live: Live, good: Recommend?) = synchronized(server) {
        live.recommends.forEach { it.realTimeDisplay = it === good }
        if (good != null && good !in live.recommends) live.recommends += good
        notify(live, "liveBizRecommend", mapOf("type" to if (good != null) "1" else "2", "recommendId" to good?.id))
    }

    companion object {
        const val PATH = "wwyy/course/live/"
    }
}
