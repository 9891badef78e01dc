/*
 * Feeds a ViewPager each tab's own fragment and name by position, and only the page on screen is
 * resumed.
 */
package com.melrenia.des.widget.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melrenia.des.common.model.HomeTabBean

/** The home tabs' fragments, one page each. */
class HomePagerAdapter(fm: FragmentManager, private val tabs: MutableList<HomeTabBean>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = tabs.size

    /**
     * Each tab must already hold its fragment, or this throws.
     */
    override fun getItem(position: Int): Fragment = tabs[position].fragment!!

    override fun getPageTitle(position: Int): CharSequence? = tabs[position].name
}
