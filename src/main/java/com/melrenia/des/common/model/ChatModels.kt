package com.melrenia.des.common.model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/** An agreement made for an order: its number, its page and the items it names. */
class AgreetBean {
    var contractNo: String? = null
    var contractUrl: String? = null
    var agreetList: List<AgreetNameBean>? = null
}

class AgreetNameBean {
    var name: String? = null
}

/** The consultant's card, as the consultant-card message sends it; consultingFee in cents. */
class ConsultantDetailMsgBean {
    var id: String? = null
    var name: String? = null
    var personPhoto: String? = null
    var counselorLevel: String? = null
    var remark: String? = null
    var typeName: String? = null
    var address: String? = null
    var consultingFee: Int? = null
}

/** Whether the offline prompt of the chat was shown already. */
class LastWorkStateBean {
    var showOfflinePop: Boolean = false
}

/** A quick phrase; type "2" sends it with a new agreement. */
class WordListBean {
    var content: String? = null
    var type: String? = null
    var agreetBean: AgreetBean? = null
}

/** A chat message kept on this device. */
@Entity
class MsgDbBean {
    @Id
    var id: Long = 0
    var msguid: String? = null
    var orderNo: String? = null
    var content: String? = null
}
