/*
 * Supplies pager pages from a fixed list of DLBaseFragment, with titles and icons held in parallel
 * lists that share the same index. getItem and getCount read only mFragments, while getPageTitle
 * and getTabView index mTitles and mIcons, so both lists must be at least as long as mFragments.
 */
package com.lanrilor.developer.doulongwan.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lanrilor.developer.doulongwan.R
import com.lanrilor.developer.doulongwan.base.DLBaseFragment

class DLFragmentAdapter(manager: FragmentManager, private var c: Context, private var mTitles: List<String>, private var mIcons: List<Int>, private var mFragments: List<DLBaseFragment>) : FragmentPagerAdapter(manager) {

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTitles[position]
    }

    /**
     * Builds a detached tab view with the icon as its background and the title as its text, for
     * the caller to place in a tab. Only the first tab gets the primary colour, so it starts out
     * highlighted. This method sets only those initial colours.
     */
    fun getTabView(position: Int): View {
        val view = LayoutInflater.from(c).inflate(R.layout.item_tab_button, null)
        (view.findViewById(R.id.tab_icon) as ImageView).setBackgroundResource(mIcons[position])
        (view.findViewById(R.id.tab_txt) as TextView).text = mTitles[position]
        if (position == 0) {
            (view.findViewById(R.id.tab_txt) as TextView).setTextColor(c.resources.getColor(R.color.colorPrimary))
        } else {
            (view.findViewById(R.id.tab_txt) as TextView).setTextColor(c.resources.getColor(R.color.gray_main_text))
        }
        return view
    }

    // Intentionally empty: pages are kept instead of being destroyed
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
    }
}
