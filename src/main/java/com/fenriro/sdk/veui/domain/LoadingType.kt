package com.fenriro.sdk.veui.domain

import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R

/**
 * What the loading screen waits for, with its title and description; only an import and an
 * export can be cancelled from it.
 */
enum class LoadingType(@StringRes val titleResId: Int, @StringRes val descriptionResId: Int) {
    IMPORT(R.string.loading_import_title, R.string.loading_import_description),
    EXPORT(R.string.loading_export_title, R.string.loading_export_description),
    EXPORT_DRAFT(R.string.loading_export_draft_title, R.string.loading_export_draft_description)
}
