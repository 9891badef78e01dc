package com.brivonia.login_ali.setting

import mvp.MvpLoadingView

/** A step of changing the account's name or mobile. */
interface StepView : MvpLoadingView
