package com.brivonia.wzhxl.module_chat.chat.talk

import android.app.AlertDialog
import com.alibaba.android.arouter.facade.annotation.Route
import com.brivonia.wzhxl.module_chat.chat.BaseChatActivity
import com.brivonia.wzhxl.module_chat.chat.model.MsgWortBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.common.model.OrderInfoBean
import com.melrenia.des.common.uplog.UpLogHelper
import com.melrenia.des.utils.ManageWord
import com.melrenia.des.widget.dialog.DefaultDialog
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * The talk screen: the chat, with the consultant's work state (an offline consultant is asked
 * to go online once), the warning at a client's first visit, and the confirm of a suicide-idea
 * alert (a message of type 900).
 */
@Route(path = "/chat/talk")
class TChatActivity : BaseChatActivity() {

    override fun onOrderLoaded(info: OrderInfoBean) {
        super.onOrderLoaded(info)
        scope.launch {
            if (isShowPop()) {
                adapter.addData(MsgWortBean(FIRST_VISIT))
                DefaultDialog(this@TChatActivity).setContent(FIRST_VISIT, "知道了", isSingle = true) { onNextPopShowFirstAction() }.show()
            }
        }
        presenter.requestWorkState("") { state ->
            val workState = state as? Int ?: 0
            val bean = ManageWord.get()
            if (workState == 1 || bean.showOfflinePop) updateWorkState(workState)
            else DefaultDialog(this).setContent("您当前处于离线状态，来访者可能收不到及时回复，是否上线？", "上线") {
                GoOnlineConfirmAction(bean, this, Ref.ObjectRef<String>().apply { element = info.orderNo.orEmpty() })(workState)
            }.show()
        }
    }

    override fun onNewMessage(model: MsgInfoBean?) {
        if (model?.type != 900) return super.onNewMessage(model)
        AlertDialog.Builder(this).setTitle(model.content).setItems(arrayOf("暂不处理", "确认并上报")) { _, which ->
            SuicideIdeaChoiceCallback(this)(which + 1)
        }.show()
    }

    fun onSuicideIdeaConfirmed() {
        UpLogHelper.logEvent("app_chat_suicide_idea", "聊天页_确认轻生想法", logParams)
        showToast("已上报，请及时关注来访者")
    }

    /** 1 online, 0 offline: shown on the title bar. */
    fun updateWorkState(state: Int) {
        getNavigationBar()?.setRightBtnText(if (state == 1) "在线" else "离线")
    }

    /** Loads the chat of the order anew. */
    fun refreshChat(orderNo: String) {
        if (orderNo != orderInfo?.orderNo) return
        adapter.setNewData(null)
        presenter.loadHistory(orderInfo, null)
    }

    companion object {
        const val FIRST_VISIT = "温馨提示：请在平台内完成咨询与交易，保护来访者隐私"
    }
}
