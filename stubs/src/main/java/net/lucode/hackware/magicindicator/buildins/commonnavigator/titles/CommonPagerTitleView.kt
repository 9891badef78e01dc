// Stand-in for MagicIndicator's CommonPagerTitleView (not served here): a FrameLayout that passes title events to its listener.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import t5.d_2

class CommonPagerTitleView(context: Context) : FrameLayout(context), d_2 {

    interface b_2 {
        fun a(index: Int, totalCount: Int)
        fun b(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean)
        fun c(index: Int, totalCount: Int)
        fun d(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean)
    }

    var onPagerTitleChangeListener: b_2? = null

    fun setContentView(view: View) {
        removeAllViews()
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onSelected(index: Int, totalCount: Int) {
        onPagerTitleChangeListener?.c(index, totalCount)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        onPagerTitleChangeListener?.a(index, totalCount)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        onPagerTitleChangeListener?.d(index, totalCount, leavePercent, leftToRight)
    }
}
