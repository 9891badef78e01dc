// Stand-in for MagicIndicator's navigator adapter, pager indicator and pager title view types (not served here).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context

abstract class CommonNavigatorAdapter {
    /** Number of titles. */
    abstract fun getCount(): Int

    /** Indicator drawn under the titles, or null for none. */
    abstract fun getIndicator(context: Context): IPagerIndicator?

    /** Title view at [index]; it must be a View. */
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView
}

interface IPagerIndicator

interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)
    fun onDeselected(index: Int, totalCount: Int)
    fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean)
}
