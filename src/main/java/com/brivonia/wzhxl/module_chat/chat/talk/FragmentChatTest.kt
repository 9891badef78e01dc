package com.brivonia.wzhxl.module_chat.chat.talk

import androidx.fragment.app.Fragment

/** The fourth panel of TestFragmentActivity: an empty page. */
class FragmentChatTest : Fragment()
