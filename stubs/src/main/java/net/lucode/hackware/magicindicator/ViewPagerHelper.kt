// Stand-in for MagicIndicator's ViewPagerHelper (not served here): tells the indicator which ViewPager page is selected.
package net.lucode.hackware.magicindicator

import androidx.viewpager.widget.ViewPager

class ViewPagerHelper {
    companion object {
        @JvmStatic
        fun bind(magicIndicator: MagicIndicator?, viewPager: ViewPager?) {
            if (magicIndicator == null || viewPager == null) return
            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) = magicIndicator.onPageSelected(position)
            })
            magicIndicator.onPageSelected(viewPager.currentItem)
        }
    }
}
