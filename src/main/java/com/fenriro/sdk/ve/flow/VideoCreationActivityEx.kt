/*
 * Looks up the video creation activity's fragments by fixed tags and reads the top entries of its
 * back stack. The typed getters go through fragmentByTag, which passes the reified type to
 * findFragmentBy so that the fragment manager lookup comes back already cast. getCurrentFragment
 * and getPreviousFragment turn a back stack entry name into a fragment with findFragmentByTag, so
 * they only find fragments whose back stack entry was named with the same tag they were added
 * under.
 */
package com.fenriro.sdk.ve.flow

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2Fragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment

/**
 * A null receiver makes each getter return null without touching any fragment manager.
 */
fun VideoCreationActivity?.getCameraFragment(): CameraFragment? = this?.fragmentByTag("CameraFragment")
fun VideoCreationActivity?.getEditorFragment(): EditorFragment? = this?.fragmentByTag("EditorFragment")
fun VideoCreationActivity?.getTrimmerFragment(): VideoTrimmerFragment? = this?.fragmentByTag("VideoTrimmerFragment")
fun VideoCreationActivity?.getVideoEditorV2Fragment(): VideoEditorV2Fragment? = this?.fragmentByTag(
    "VEV2EditorFragment")
fun VideoCreationActivity?.getGalleryFragment(): Fragment? = this?.fragmentByTag("GalleryContainer")

/**
 *  Search fragment by [tag]
 *
 * @return fragment, found by [tag]. Null if fragment is not found.
 */
inline fun <reified T: Fragment> AppCompatActivity.fragmentByTag(tag: String): T? =
    findFragmentBy(this, tag, T::class.java)

/**
 * Null means no fragment has the tag; a fragment of another type under that tag makes clazz.cast
 * throw ClassCastException rather than return null.
 */
fun <T: Fragment> findFragmentBy(activity: AppCompatActivity, tag: String, clazz: java.lang.Class<T>): T? {
    val fragment = activity.supportFragmentManager.findFragmentByTag(tag)
    if (fragment != null) {
        return clazz.cast(fragment)
    }
    return null
}

internal fun AppCompatActivity?.getCurrentFragment(): Fragment? {
    val fragmentManager = this?.supportFragmentManager ?: return null
    val backStackEntryCount = fragmentManager.backStackEntryCount
    if (backStackEntryCount <= 0) {
        return null
    }
    // The last index is the top of the stack: with 3 entries this reads index 2.
    val entry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1)
    return fragmentManager.findFragmentByTag(entry.name)
}

internal fun AppCompatActivity?.getPreviousFragment(): Fragment? {
    val fragmentManager = this?.supportFragmentManager ?: return null
    val backStackEntryCount = fragmentManager.backStackEntryCount
    // At least two entries are needed; with 3 entries this reads index 1, the one below the top.
    if (backStackEntryCount <= 1) {
        return null
    }
    val entry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 2)
    return fragmentManager.findFragmentByTag(entry.name)
}
