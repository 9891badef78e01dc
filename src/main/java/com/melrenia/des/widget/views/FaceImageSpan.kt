package com.melrenia.des.widget.views

import android.content.Context
import android.graphics.Bitmap
import android.text.style.ImageSpan

/** An image in a line of text (a tag or an icon before a message), on the text's baseline. */
class FaceImageSpan(context: Context, bitmap: Bitmap) : ImageSpan(context, bitmap, ALIGN_BASELINE)
