package callback

import com.melrenia.des.base.BaseResult
import com.melrenia.des.common.model.UserInfoBean

/** Gets the raw answer and the user parsed from it. */
typealias ResultCallback = (String, BaseResult<UserInfoBean>) -> Unit
