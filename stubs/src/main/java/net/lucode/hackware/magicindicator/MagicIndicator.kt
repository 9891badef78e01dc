// Stand-in for MagicIndicator (not served here): only the members this app calls, handing on to Android's views.
package net.lucode.hackware.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MagicIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** Setting it shows the navigator as this bar's only child. */
    var navigator: CommonNavigator? = null
        set(value) {
            field?.let { removeView(it) }
            field = value
            value?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        }

    fun onPageSelected(position: Int) {
        navigator?.onPageSelected(position)
    }
}
