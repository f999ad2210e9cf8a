/*
 * Returns the five editor actions in a fixed order, ADJUST first and TEXT last.
 */
@file:JvmName("PhotoEditorActionKt")

package com.fenriro.sdk.pe.editor.data

fun getEditorActions() = listOf(
    PhotoEditorAction.ADJUST,
    PhotoEditorAction.RETOUCH,
    PhotoEditorAction.MAKEUP,
    PhotoEditorAction.EFFECTS,
    PhotoEditorAction.TEXT
)
