// Stand-in for MagicIndicator's navigator adapter (a_2), pager indicator (c_2) and pager title view (d_2) types (not served here).
package t5

import android.content.Context

abstract class a_2 {
    /** Number of titles. */
    abstract fun a(): Int

    /** Indicator drawn under the titles, or null for none. */
    abstract fun b(context: Context): c_2?

    /** Title view at [index]; it must be a View. */
    abstract fun c(context: Context, index: Int): d_2
}

interface c_2

interface d_2 {
    fun onSelected(index: Int, totalCount: Int)
    fun onDeselected(index: Int, totalCount: Int)
    fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean)
}
