/*
 * Suspend helpers that write a shared open flag: three set it true, one sets it false, and one
 * clears a nullable flag.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState

internal suspend fun openDrawerFirst(open: MutableState<Boolean>) {
    open.value = true
}

internal suspend fun openDrawerSecond(open: MutableState<Boolean>) {
    open.value = true
}

internal suspend fun openDrawerThird(open: MutableState<Boolean>) {
    open.value = true
}

internal suspend fun closeDrawer(open: MutableState<Boolean>) {
    open.value = false
}

/**
 * Null leaves the flag neither open nor closed.
 */
internal suspend fun clearDrawerOpen(open: MutableState<Boolean?>) {
    open.value = null
}
