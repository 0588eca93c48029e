/*
 * Serves a fixed-order list of fragments to a ViewPager, together with an index-aligned list of
 * stable ids taken from the nextId counter. The add, remove and replace methods change both lists
 * together and then notify the pager. getItemPosition reports POSITION_NONE for fragments that are
 * no longer listed, so the pager drops them on refresh.
 */
package com.solvano.heyfive.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CommonPageAdapter(fm: FragmentManager, fragmentList: List<Fragment>) : FragmentPagerAdapter(fm) {

    private val fragments: MutableList<Fragment> = mutableListOf()
    private val itemIds: MutableList<Int> = mutableListOf()
    private var nextId: Int = 0

    val collection: List<Fragment>
        get() = fragments

    init {
        for (fragment in fragmentList) {
            fragments.add(fragment)
            itemIds.add(nextId++)
        }
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }

    // Every added fragment gets its own id, so a replaced page is not taken from the cache
    override fun getItemId(position: Int): Long {
        return itemIds.get(position).toLong()
    }

    /**
     * A listed fragment reports its current index, so a page that has moved is repositioned rather
     * than recreated.
     */
    override fun getItemPosition(item: Any): Int {
        if (item is Fragment) {
            return if (fragments.contains(item)) {
                fragments.indexOf(item)
            } else {
                FragmentPagerAdapter.POSITION_NONE
            }
        } else {
            return super.getItemPosition(item)
        }
    }

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
        itemIds.add(nextId++)

        notifyDataSetChanged()
    }

    /**
     * The index must be in range, otherwise removeAt throws before either list changes.
     */
    fun removeFragment(index: Int) {
        fragments.removeAt(index)
        itemIds.removeAt(index)

        notifyDataSetChanged()
    }

    fun setFragments(fragmentList: List<Fragment>) {
        val oldFragments = fragments.toList()
        val oldIds = itemIds.toList()
        fragments.clear()
        itemIds.clear()
        val size = fragmentList.size
        // A fragment already present keeps its old id, found through indexOf. For example, old
        // [A:0, B:1] with new list [B, C] and nextId 2 gives ids [1, 2].
        for (i in 0..size - 1) {
            fragments.add(fragmentList.get(i))
            val oldIndex = oldFragments.indexOf(fragmentList.get(i))
            itemIds.add(if (oldIndex >= 0) oldIds.get(oldIndex) else nextId++)
        }

        notifyDataSetChanged()
    }

}
