package com.fenriro.sdk.veui.ui.editing

import android.view.View
import com.fenriro.sdk.veui.ui.textstyle.CheckableNameAdapter

/** The V2 editor's effect types by name; the checked type stands out. A tap hands on the view and its type. */
class EffectTypeAdapter(onClick: (View, EffectType) -> Unit) :
    CheckableNameAdapter<EffectType>({ it.stringRes }, { view, item -> onClick(view, item.data) })
