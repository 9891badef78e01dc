/*
 * Declares the live room's backend endpoints as a Retrofit interface and wraps each in a presenter
 * method for the live screens. Every endpoint is a GET that takes its parameters as a query map
 * and answers with a String. Each presenter method builds that map and hands the Observable to
 * BasePresenter.execute with the type the answer is read as, then forwards the result to a
 * callback. The fourth argument of execute is the failure handler: some methods report false or
 * null there, and some do nothing. getAllLottery also writes the lotteries into the LiveinfoBean
 * it is given, and joinLottery reports to the view rather than to a callback.
 */
package com.brivonia.livelibrary.live

import com.brivonia.livelibrary.im.ManageIm
import com.brivonia.livelibrary.model.LiveRecommendBean
import com.melrenia.des.base.BasePresenter
import com.melrenia.des.common.http.HttpBase
import com.melrenia.des.common.http.apiService
import com.melrenia.des.common.model.LiveInteractionBean
import com.melrenia.des.common.model.LiveSigBean
import com.melrenia.des.common.model.LiveinfoBean
import com.melrenia.des.common.model.LotteryDetailBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.common.uplog.UpPropertyBean
import com.melrenia.des.utils.getEmpty
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

/** The backend's live calls. */
interface LiveApiService {
    // 直播间IM token
    @GET("wwyy/course/live/imToken")
    fun getImToken(@QueryMap parammap: HashMap<String, String>): Observable<String>

    // 用户在直播间的状态
    @GET("wwyy/course/live/user/status")
    fun reportUserStatus(@QueryMap parammap: HashMap<String, String>): Observable<String>

    // 置顶消息
    @GET("wwyy/course/live/message/top")
    fun getMsgTop(@QueryMap parammap: HashMap<String, String>): Observable<String>

    // 点赞
    @GET("wwyy/course/live/like")
    fun incrLikeTimes(@QueryMap parammap: HashMap<String, String>): Observable<String>

    // 连线列表、签名、申请、取消、下线
    @GET("wwyy/course/live/interaction/list")
    fun getInteractionList(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/course/live/userSig")
    fun getUserSig(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/course/live/interaction/apply")
    fun applyInteraction(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/course/live/interaction/cancel")
    fun cancelInteraction(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/course/live/interaction/offline")
    fun interactionOffline(@QueryMap parammap: HashMap<String, String>): Observable<String>

    // 讲师：接通、挂断连线，结束直播
    @GET("wwyy/course/live/interaction/receive")
    fun receiveInteraction(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/course/live/interaction/shutdown")
    fun shutdownInteraction(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/course/live/dismiss")
    fun dismissRoom(@QueryMap parammap: HashMap<String, String>): Observable<String>

    // 抽奖
    @GET("wwyy/course/live/lottery/list")
    fun getLotteryList(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/course/live/lottery/detail")
    fun getLotteryDetail(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/course/live/lottery/join")
    fun joinLottery(@QueryMap parammap: HashMap<String, String>): Observable<String>

    // 推荐商品
    @GET("wwyy/course/live/recommend/list")
    fun getRecommendList(@QueryMap parammap: HashMap<String, String>): Observable<String>
}

/** The live room's calls to the backend; every answer comes back on the main thread. */
class LivePresenter(view: ILiveView) : BasePresenter<ILiveView>(view) {
    /**
     * Created on first use from the shared Retrofit instance; getLiveConfig alone uses
     * apiService() instead of this interface.
     */
    private val api: LiveApiService by lazy { HttpBase.retrofit.create(LiveApiService::class.java) }

    /** The live's config; null when it could not be had. */
    fun getLiveConfig(liveId: String, onResult: (LiveinfoBean?) -> Unit) {
        // A failure reaches the caller as null, the same value a missing config gives, so callers
        // can't tell the two apart.
        execute<LiveinfoBean>(apiService().getCourseLiveInfo(hashMapOf("liveConfigId" to liveId)), false, false, { onResult(null) }, onResult)
    }

    /** A new IM token for the live's chat room. */
    fun getToken(liveId: String, onResult: (String?) -> Unit) {
        // The failure handler is empty, so a failed request gives the caller nothing to react to.
        execute<String>(api.getImToken(hashMapOf("liveConfigId" to liveId)), false, false, { }, onResult)
    }

    /** Reports the user's state in the room (ManageIm's status bean); true once recorded. */
    fun checkLiveRoomStatus(onResult: (Boolean?) -> Unit) {
        // status and type are sent as decimal strings, e.g. status 1 and type 2 give "1" and "2";
        // the live is the one ManageIm last joined.
        val params = hashMapOf("liveConfigId" to ManageIm.liveInfo?.liveConfigId.getEmpty(),
            "status" to "${ManageIm.userStatus.status}", "type" to "${ManageIm.userStatus.type}")
        // A failed report reaches onResult as false.
        execute<Boolean>(api.reportUserStatus(params), false, false, { onResult(false) }, onResult)
    }

    fun getMsgTop(imMessageId: String, onResult: (MsgInfoBean?) -> Unit) {
        // null is passed as the failure handler, as in getTxUserSig, getLotteryDetail,
        // receiveInteraction and joinLottery; what then happens is up to execute.
        execute<MsgInfoBean>(api.getMsgTop(hashMapOf("imMessageId" to imMessageId)), false, false, null, onResult)
    }

    fun incrLikeTimes(liveCode: String?, count: String) {
        // Fire and forget: both handlers are empty and the answer is dropped; count is sent as
        // given, as a string.
        execute<String>(api.incrLikeTimes(hashMapOf("liveCode" to liveCode.getEmpty(), "count" to count)), false, false, { }) { }
    }

    fun getInteractionList(liveId: String?, onResult: (List<LiveInteractionBean>?) -> Unit) {
        // The answer is read as an array and turned into a List; a null array stays null.
        execute<Array<LiveInteractionBean>>(api.getInteractionList(hashMapOf("liveConfigId" to liveId.getEmpty())), false, false, { }) {
            onResult(it?.toList())
        }
    }

    /** The user's RTC signature for the live's room, to go on the mic. */
    fun getTxUserSig(liveId: String, onResult: (LiveSigBean?) -> Unit) {
        execute<LiveSigBean>(api.getUserSig(hashMapOf("liveConfigId" to liveId)), false, false, null, onResult)
    }

    /** Applies for the mic (interactType "0" audio, "1" video): the request's id, or null when refused. */
    fun userApplyInteraction(liveId: String?, interactType: String?, onResult: (String?) -> Unit) {
        // A null interactType is sent as "0", i.e. an audio request.
        val params = hashMapOf("liveConfigId" to liveId.getEmpty(), "interactType" to (interactType ?: "0"))
        // On failure the error's message is shown as a toast and onResult gets null, the same as a
        // refusal.
        execute<String>(api.applyInteraction(params), false, false, { view?.showToast(it.message.orEmpty()); onResult(null) }, onResult)
    }

    fun cancelInteractionApply(liveId: String?, onResult: (Boolean) -> Unit) {
        // Success reports true without reading the Boolean the backend sent; only a failed request
        // reports false.
        execute<Boolean>(api.cancelInteraction(hashMapOf("liveConfigId" to liveId.getEmpty())), false, false, { onResult(false) }) { onResult(true) }
    }

    /** Leaves the mic; false when the backend did not take it. */
    fun interactionOffline(liveId: String?, onResult: (Boolean) -> Unit) {
        // Same shape as cancelInteractionApply: the answer's value is not read.
        execute<Boolean>(api.interactionOffline(hashMapOf("liveConfigId" to liveId.getEmpty())), false, false, { onResult(false) }) { onResult(true) }
    }

    /** The lecturer takes a request onto the mic. */
    fun receiveInteraction(liveId: String, interactionId: String, onResult: (Any?) -> Unit) {
        execute<Boolean>(api.receiveInteraction(hashMapOf("liveConfigId" to liveId, "interactionId" to interactionId)), false, false, null, onResult)
    }

    /** The lecturer hangs up a connected guest. */
    fun shutdownInteraction(liveId: String, interactionId: String, onResult: (Boolean?) -> Unit) {
        // A failed request reaches onResult as false, alongside whatever Boolean the backend sent
        // on success.
        execute<Boolean>(api.shutdownInteraction(hashMapOf("liveConfigId" to liveId, "interactionId" to interactionId)), false, false, { onResult(false) }, onResult)
    }

    /** The lecturer ends the live; onResult comes whether or not the backend took it. */
    fun dismissRoom(liveId: String?, onResult: (Any?) -> Unit) {
        // On failure onResult gets null, so a caller can close the room either way.
        execute<Boolean>(api.dismissRoom(hashMapOf("liveConfigId" to liveId.getEmpty())), false, false, { onResult(null) }, onResult)
    }

    /** The live's lotteries, kept in liveInfo with the one not yet drawn as the current one. */
    fun getAllLottery(liveInfo: LiveinfoBean?, onResult: (List<LotteryDetailBean>?) -> Unit) {
        val params = hashMapOf("liveConfigId" to liveInfo?.liveConfigId.getEmpty())
        // The failure handler is empty: on a failed request neither liveInfo nor the caller is
        // touched.
        execute<Array<LotteryDetailBean>>(api.getLotteryList(params), false, false, { }) { array ->
            val list = array?.toMutableList()
            liveInfo?.lotteryList = list
            // The current lottery is the last one, in the backend's order, whose drawTime is null
            // or still ahead; e.g. times [past, now+60 s, null] pick the third, and if every
            // lottery is past it becomes null.
            liveInfo?.currentLotteryDetail = list?.lastOrNull { it.drawTime.let { time -> time == null || time > System.currentTimeMillis() } }
            onResult(list)
        }
    }

    fun getLotteryDetail(lotteryConfigId: String?, onResult: (LotteryDetailBean?) -> Unit) {
        execute<LotteryDetailBean>(api.getLotteryDetail(hashMapOf("lotteryConfigId" to lotteryConfigId.getEmpty())), false, false, null, onResult)
    }

    /** Joins the lottery the user chose (liveInfo.joinLotteryDetail). */
    fun joinLottery(liveInfo: LiveinfoBean?) {
        val params = hashMapOf("lotteryConfigId" to liveInfo?.joinLotteryDetail?.id.getEmpty())
        // Success calls the view's onLotteryJoined whatever Boolean came back; with no view
        // attached nothing happens.
        execute<Boolean>(api.joinLottery(params), false, false, null) { view?.onLotteryJoined() }
    }

    fun getAllRecommend(liveId: String?, up: UpPropertyBean?, onResult: (List<LiveRecommendBean>?) -> Unit) {
        // As in getInteractionList, an array answer becomes a List and a failure is dropped.
        execute<Array<LiveRecommendBean>>(api.getRecommendList(hashMapOf("liveConfigId" to liveId.getEmpty())), false, false, { }) {
            onResult(it?.toList())
        }
    }
}
