package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

internal class MusicLibraryTabsAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    private val fragmentList: ArrayList<Fragment> = arrayListOf()

    /**
     * Returns the stored instance, so positions follow the order of addFragment calls.
     */
    override fun createFragment(position: Int): Fragment = fragmentList[position]

    /**
     * Call before the adapter is set on the pager.
     */
    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

    override fun getItemCount(): Int = fragmentList.size
}
