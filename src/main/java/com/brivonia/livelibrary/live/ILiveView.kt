package com.brivonia.livelibrary.live

import mvp.MvpLoadingView

/** The live room as its presenter sees it. */
interface ILiveView : MvpLoadingView {
    fun onLotteryJoined()
}
