package com.brivonia.login_ali.msg

/** A page that loads its data only once first shown. */
interface LazyLoad {
    fun isDataLoaded(): Boolean
}
