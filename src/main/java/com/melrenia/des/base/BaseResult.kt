package com.melrenia.des.base

/** The backend's answer: code "1" is success; data holds the payload. */
class BaseResult<T> {
    var code: String? = null
    var message: String? = null
    var data: T? = null
}
