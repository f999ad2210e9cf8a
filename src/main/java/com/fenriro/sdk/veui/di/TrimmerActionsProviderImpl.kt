package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.trimmer.TrimmerActionsProvider

/**
 * The trimmer's [TrimmerActionsProvider].
 */
internal class TrimmerActionsProviderImpl : TrimmerActionsProvider
