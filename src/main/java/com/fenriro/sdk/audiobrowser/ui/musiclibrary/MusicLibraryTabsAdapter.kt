package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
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
     * Returns a new instance of the stored fragment's class with a copy of its arguments,
     * so positions follow the order of addFragment calls.
     */
    override fun createFragment(position: Int): Fragment {
        val template = fragmentList[position]
        return template.javaClass.getDeclaredConstructor().newInstance().apply {
            arguments = template.arguments?.let { Bundle(it) }
        }
    }

    /**
     * Call before the adapter is set on the pager.
     */
    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

    override fun getItemCount(): Int = fragmentList.size
}
