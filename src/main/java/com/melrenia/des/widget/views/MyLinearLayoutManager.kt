package com.melrenia.des.widget.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** The app's vertical list layout. */
class MyLinearLayoutManager(context: Context?) : LinearLayoutManager(context)
