// Stand-in for MagicIndicator's ViewPagerHelper (not served here): tells the indicator which ViewPager page is selected.
package q5

import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.MagicIndicator

class e_2 {
    companion object {
        @JvmStatic
        fun a(magicIndicator: MagicIndicator?, viewPager: ViewPager?) {
            if (magicIndicator == null || viewPager == null) return
            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) = magicIndicator.onPageSelected(position)
            })
            magicIndicator.onPageSelected(viewPager.currentItem)
        }
    }
}
