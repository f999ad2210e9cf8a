package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.fenriro.sdk.core.ui.R

/**
 * The icon of [TitledImageView]. Its content description names the image it shows, so the icon
 * can be told apart by accessibility services: the resource name after setImageResource, "empty"
 * without an image. In the permanent state the icon does not follow the parent's state and keeps
 * the permanent description.
 */
class TitledImageIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var isPermanent = false

    fun setPermanentState(permanent: Boolean) {
        isPermanent = permanent
        isDuplicateParentStateEnabled = !permanent
        if (permanent) {
            contentDescription = context.getString(R.string.titled_image_icon_cd_permanent)
        }
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        if (!isPermanent) {
            contentDescription = try {
                context.getString(
                    R.string.titled_image_icon_cd_resource,
                    resources.getResourceEntryName(resId)
                )
            } catch (e: Resources.NotFoundException) {
                context.getString(R.string.titled_image_icon_cd_empty)
            }
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (!isPermanent && drawable == null) {
            contentDescription = context.getString(R.string.titled_image_icon_cd_empty)
        }
    }
}
