/*
 * Serves the given fragments to a ViewPager by index; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
 * only the shown page is resumed and the others stay started.
 */
package com.obmefen.pingfree.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The main screen's pages, in the order given. */
class MainFragmentAdapter(fragmentManager: FragmentManager, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
