/*
 * Builds the app language settings row, showing a system-default label or the formatted code, and
 * picks this row's focus requester from the current focus target.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import app.selvivia.androidtv.R

@Composable
internal fun LazyItemScope.AppLanguageItem(
    appLanguageCode: String,
    audioFocusRequester: FocusRequester?,
    fallbackFocusRequester: FocusRequester?,
    focusTargetTitle: String?,
    onClick: () -> Unit,
    onNavigateLeft: () -> Unit,
    onRowFocused: (String) -> Unit,
) {
    SettingRow(
        title = stringResource(R.string.interface_app_language),
        subtitle = if (appLanguageCode.isEmpty()) {
            // An empty code stands for following the system, so nativeDisplayName is only called
            // when a code is set.
            stringResource(R.string.interface_app_language_system_default)
        } else {
            nativeDisplayName(appLanguageCode)
        },
        onClick = onClick,
        focusRequester = when (focusTargetTitle) {
            "app_language" -> audioFocusRequester
            // The title "app_language" matched above is the same one this row reports through
            // onRowFocused; with no target at all the row takes fallbackFocusRequester, and any
            // other title leaves it none.
            null -> fallbackFocusRequester
            else -> null
        },
        onNavigateLeft = onNavigateLeft,
        onFocused = remember(onRowFocused) { { onRowFocused("app_language") } },
        showChevron = true,
    )
}
