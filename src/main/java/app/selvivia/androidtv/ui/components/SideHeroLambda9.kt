package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable

/** Binds [flag] into [content] so it can be used where a parameterless composable is expected. */
internal fun withFlag(content: @Composable (Boolean) -> Unit, flag: Boolean): @Composable () -> Unit = {
    content(flag)
}
