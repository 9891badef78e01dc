package com.melrenia.des.activity

import mvp.MvpLoadingView

/** The account-close screen: its presenter's messages go to showMessage. */
interface CancelView : MvpLoadingView
