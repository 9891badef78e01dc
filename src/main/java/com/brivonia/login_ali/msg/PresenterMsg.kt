/*
 * Fetches one type of message a page of PAGE_SIZE at a time, and deletes single messages or marks
 * them read. The page counter lives in the presenter, so loadList must start a list before
 * loadOnce fetches its further pages.
 */
package com.brivonia.login_ali.msg

import com.melrenia.des.base.BasePresenter
import com.melrenia.des.common.http.apiService
import com.melrenia.des.common.model.MsgItemBean
import com.melrenia.des.utils.jsonToArrayList

/** The consultant's messages of one type, a page at a time; end once a page comes back short. */
class PresenterMsg(view: FragmentMsg) : BasePresenter<FragmentMsg>(view) {
    /**
     * The page the next loadOnce asks for. It starts at 1 and is reset by loadList.
     */
    private var nextPage = 1

    /** The first page, for a first load or a refresh. */
    fun loadList(msgType: Int, msgBusiness: Int, notice: Boolean, refresh: Boolean, mainThread: (List<MsgItemBean>, Boolean) -> Unit) {
        nextPage = 1
        loadOnce(msgType, msgBusiness, mainThread)
    }

    fun loadOnce(msgType: Int, msgBusiness: Int, onPage: (List<MsgItemBean>, Boolean) -> Unit) {
        val params = hashMapOf("type" to "$msgType", "business" to "$msgBusiness", "pageNo" to "$nextPage", "pageSize" to "$PAGE_SIZE")
        // finishRefresh runs on an error and on a success alike, so a pull-to-refresh never stays
        // spinning.
        execute<String>(apiService().getUserMsgList(params), false, false, { view?.finishRefresh() }) {
            view?.finishRefresh()
            val list = it?.jsonToArrayList(MsgItemBean::class.java).orEmpty()
            // Counted up after every answer, even a short one. For example, a page of 7 items is
            // under 10, so onPage gets ended = true.
            nextPage++
            onPage(list, list.size < PAGE_SIZE)
        }
    }

    fun deleteMsg(msgType: String, id: String, success: () -> Unit) {
        execute<String>(apiService().deleteUserMsg(hashMapOf("type" to msgType, "id" to id)), false, false) { success() }
    }

    fun readMsg(msgType: String, id: String, success: () -> Unit) {
        // Status "2" is what this call writes for a read message; AdapterMsg shows titles in bold
        // only while their status is "1".
        execute<String>(apiService().updateUserMsgStatus(hashMapOf("type" to msgType, "id" to id, "status" to "2")), false, false) { success() }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
