// Stand-in for MagicIndicator's CommonNavigator (not served here): a horizontal row of the adapter's title views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CommonNavigator(context: Context) : FrameLayout(context) {
    private val titles = LinearLayout(context)
    private var selected = -1

    /** true: the titles share the width equally. */
    var isAdjustMode = false
        set(value) {
            field = value
            build()
        }

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            build()
        }

    init {
        addView(titles, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Nothing here calls the adapter's getIndicator, so no indicator is drawn, unlike
     * MagicIndicator, which draws one under the titles; the titles also sit in a LinearLayout that
     * never scrolls.
     */
    private fun build() {
        titles.removeAllViews()
        val adapter = adapter ?: return
        val total = adapter.getCount()
        for (i in 0 until total) {
            val lp = if (isAdjustMode) LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            titles.addView(adapter.getTitleView(context, i) as View, lp)
        }
        // Every title starts deselected; the one selected before the rebuild is selected again.
        val keep = selected
        selected = -1
        for (i in 0 until total) deselect(i, total)
        onPageSelected(keep)
    }

    private fun deselect(index: Int, total: Int) {
        (titles.getChildAt(index) as? IPagerTitleView)?.run {
            onLeave(index, total, 1f, false)
            onDeselected(index, total)
        }
    }

    fun onPageSelected(index: Int) {
        val total = titles.childCount
        if (index !in 0 until total || index == selected) return
        val old = selected
        selected = index
        (titles.getChildAt(index) as? IPagerTitleView)?.onSelected(index, total)
        if (old in 0 until total) deselect(old, total)
    }
}
