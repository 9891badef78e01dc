package com.brivonia.livelibrary.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.brivonia.livelibrary.LiveRoomManager
import com.brivonia.livelibrary.R
import com.brivonia.livelibrary.databinding.ViewLiveAndienceBinding
import com.brivonia.livelibrary.live.BaseLiveActivity
import com.brivonia.livelibrary.live.LiveActivity
import com.brivonia.livelibrary.live.ULiveActivity
import com.brivonia.livelibrary.lotteryRemainMillis
import com.melrenia.des.base.WanActivity
import com.melrenia.des.common.http.ApiH5
import com.melrenia.des.common.model.JsCallParamsBean
import com.melrenia.des.common.model.LiveinfoBean
import com.melrenia.des.utils.changeH
import com.melrenia.des.utils.isH
import com.melrenia.des.utils.viewGone
import com.melrenia.des.utils.viewShow
import com.melrenia.des.utils.viewVisible
import com.melrenia.des.widget.dialog.BasePopupWindow

/**
 * The audience's overlay on the live: its lecturers, viewers and state (with the countdown to the
 * start), the chat hint, chat toggle, mic, goods, gift and like buttons, the hearts, the lottery and
 * its countdown, and the bottom H5 panel. Its buttons call back into the room.
 */
class LiveAndienceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val mBinding = ViewLiveAndienceBinding.inflate(LayoutInflater.from(context), this, true)
    val TAG = "LiveAndienceView"
    var mPopFill: BasePopupWindow? = null
    var mPopLine: BasePopupWindow? = null
    var mBottomH5Fragment: LiveBottomH5Fragment? = null
    /** Likes tapped and not yet sent. */
    private var likes = 0
    private val sendLikes = Runnable {
        (room() as? ULiveActivity)?.sendWatchCount(likes) ?: old()?.getPresenter()?.incrLikeTimes(info()?.liveCode, "$likes")
        likes = 0
    }
    private var countdown: Runnable? = null

    /** The lottery's clock: 201 ticks its countdown each second, 203 draws it. */
    val lotteryHandler: Handler? = Handler(Looper.getMainLooper()) { msg ->
        val info = info()
        when (msg.what) {
            201 -> {
                val seconds = ((lotteryRemainMillis(info) ?: 0) / 1000).toInt()
                setCount(maxOf(seconds, 0))
                if (seconds > 0) msg.target.sendEmptyMessageDelayed(201, 1000)
            }
            203 -> {
                mBinding.tvLottery.text = "开奖中"
                mBottomH5Fragment?.sendH5Event(info?.liveConfigId, info?.currentLotteryDetail?.id, null, System.currentTimeMillis(), "live-lottery-draw")
            }
        }
        true
    }

    init {
        mBinding.tvLike.isSelected = true
        mBinding.tvLike.setOnClickListener { clickLike() }
        mBinding.ivBack.setOnClickListener { (context as? WanActivity<*>)?.onBackClick() }
        mBinding.ivMsg.setOnClickListener { room()?.toggleMsgPanel(mBinding.ivMsg.isSelected) ?: old()?.toggleChatView(mBinding.ivMsg.isSelected) }
        mBinding.tvHint.setOnClickListener { room()?.showKeyboard() ?: old()?.let { it.binding?.liveWordView?.showKeyBord(it) } }
        mBinding.ivMic.setOnClickListener { ((room() as? ULiveActivity)?.createMicPopup() ?: old()?.micPop())?.showAtLocationBg(null, Gravity.BOTTOM) }
        mBinding.tvGift.setOnClickListener { hideGiftFragment(true) }
        mBinding.tvGoods.setOnClickListener { hideGiftFragment(true) }
        mBinding.ivScale.setOnClickListener { (context as? FragmentActivity)?.let { changeH(it, !isH(it)) } }
        mBinding.tvLottery.setOnClickListener {
            val info = info()
            hideGiftFragment(true)
            mBottomH5Fragment?.sendH5Event(info?.liveConfigId, info?.currentLotteryDetail?.id, null, 0L, "live-lottery-show")
        }
    }

    private fun room(): BaseLiveActivity? = context as? BaseLiveActivity

    /** The older room, which is no BaseLiveActivity: the overlay reaches its own members. */
    private fun old(): LiveActivity? = context as? LiveActivity

    private fun info(): LiveinfoBean? = room()?.liveInfo ?: old()?.liveInfo

    fun getMBinding(): ViewLiveAndienceBinding = mBinding

    fun getBackView(): View? = mBinding.ivBack

    fun setPeopleText(text: String) {
        mBinding.tvPeople.text = text
    }

    fun setHintText(text: String) {
        mBinding.tvHint.text = text
    }

    fun setTeacherText(text: String) {
        mBinding.tvTeacher.text = text
    }

    /** The live's state; before the start a countdown runs and, at its end, the room loads its config again (startCountdown). */
    fun setStateText(liveInfo: LiveinfoBean?, countdownEnded: Boolean = false) {
        countdown?.let { removeCallbacks(it) }
        countdown = null
        mBinding.tvState.text = when (liveInfo?.showStatus) {
            1 -> if (liveInfo.streamStatus == 1) "直播中" else "主播暂时离开"
            2 -> "直播已结束"
            else -> "直播即将开始"
        }
        val start = liveInfo?.startTime ?: 0L
        if (liveInfo?.showStatus == 0 && !countdownEnded && start > System.currentTimeMillis()) {
            countdown = object : Runnable {
                override fun run() {
                    val left = (start - System.currentTimeMillis()) / 1000
                    if (left <= 0) {
                        room()?.startCountdown()
                        return
                    }
                    mBinding.tvState.text = String.format("距开播 %02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60)
                    postDelayed(this, 1000)
                }
            }.also { it.run() }
        }
    }

    /** The lottery's countdown in seconds (0 hides it). */
    fun setCount(seconds: Int) {
        mBinding.tvLottery.text = if (seconds > 0) "抽奖 ${seconds}s" else "抽奖"
    }

    /** The line and fit the live plays with. */
    fun setFillOrLineText() {
        val info = info()
        val line = info?.listLine?.firstOrNull { it.isSelect }?.name.orEmpty()
        val fill = info?.listFill?.firstOrNull { it.isSelect }?.let { if (it.isFill == true) "铺满" else "适应" }.orEmpty()
        mBinding.tvLine.text = listOf(line, fill).filter { it.isNotEmpty() }.joinToString(" · ")
    }

    /** The mic button: shown while the host lets the audience apply or the user is on the mic, selected on it. */
    fun onSwitchRole(onMic: Boolean, openInteraction: Boolean) {
        mBinding.ivMic.viewShow(onMic || openInteraction)
        mBinding.ivMic.isSelected = onMic
    }

    /** In landscape the lecturers' names give way to the video. */
    fun groupChange(land: Boolean, count: Int, landscapeLive: Boolean) {
        mBinding.tvTeacher.viewShow(!land || count <= 1)
    }

    /** The overlay comes in once the room has its first focus. */
    fun playAnimation() {
        alpha = 0f
        animate().alpha(1f).setDuration(300).start()
    }

    /** One video: a landscape live may be turned to fill the screen. */
    fun scaleGo() {
        mBinding.ivScale.viewShow((room()?.isLandscape ?: old()?.isLandscape) == true)
    }

    /** A like: a heart, the count, and the likes go to the backend a second after the last tap. */
    fun clickLike() {
        likes++
        room()?.addLikeCount(1, 1) ?: old()?.setLikeNum(1, 1)
        removeCallbacks(sendLikes)
        postDelayed(sendLikes, 1000)
    }

    fun onFristEnterFail() {
        mBinding.tvState.text = "进入直播间失败"
    }

    /** On the mic the live plays over RTC, which has no line or fit to choose. */
    fun onSwitchToRTC() {
        mBinding.tvLine.viewGone()
    }

    /** Enters the room with the user's signature after delayMillis (to go on the mic). */
    fun enterRoom(delayMillis: Int, isMic: Boolean) {
        postDelayed({ LiveRoomManager.startPlay(info()) }, delayMillis.toLong())
    }

    /** The gift button: shown (open) or taken away, gone or, with goneOrInvi 0, invisible. */
    fun hideGifView(isOpenOrOff: Boolean, goneOrInvi: Int) {
        mBinding.tvGift.visibility = if (isOpenOrOff) View.VISIBLE else if (goneOrInvi == 0) View.INVISIBLE else View.GONE
    }

    /** Opens or closes the bottom panel. */
    fun hideGiftFragment(isOpenOrOff: Boolean) {
        mBinding.flGift.viewShow(isOpenOrOff)
    }

    /** Loads the live's bottom panel into it, closed. */
    fun initGifeH5() {
        val activity = context as? FragmentActivity ?: return
        val url = ApiH5.getH5BaseUrl() + "zxs/index.html#/liveGift?liveConfigId=" + (room()?.liveId ?: old()?.liveConfigId).orEmpty()
        mBottomH5Fragment = LiveBottomH5Fragment.newInstance(url).also {
            activity.supportFragmentManager.beginTransaction().replace(R.id.fl_gift, it).commitAllowingStateLoss()
        }
    }

    /** The current lottery's button and countdown. */
    fun showLastLottery(liveInfo: LiveinfoBean?) {
        lotteryHandler?.removeMessages(201)
        mBinding.tvLottery.viewShow(liveInfo?.currentLotteryDetail != null)
        if (liveInfo?.currentLotteryDetail != null) lotteryHandler?.sendEmptyMessage(201)
    }

    /** The page has shown the lottery's result: its button goes. */
    fun onLotteryWatched(jsCallBean: JsCallParamsBean?) {
        if (jsCallBean?.lotteryConfigId == info()?.currentLotteryDetail?.id) mBinding.tvLottery.viewGone()
    }

    /** The goods button, while the live recommends any. */
    fun onGoodListVisiable(isEmpty: Boolean) {
        mBinding.tvGoods.viewShow(!isEmpty)
    }
}
