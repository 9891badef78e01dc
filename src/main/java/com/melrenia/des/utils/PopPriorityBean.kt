package com.melrenia.des.utils

/** A popup waiting its turn to show (RouterConfig.showPopupByPriority). */
class PopPriorityBean
