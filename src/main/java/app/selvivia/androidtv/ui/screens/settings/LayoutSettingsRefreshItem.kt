/*
 * Renders the refresh-interval row of a lazy settings list. When invoked with the item scope, a
 * Composer and changed flags, it may skip entirely. Otherwise it resolves the label, remembers a
 * click handler (LayoutSettingsPickerSwapAction, classId 0) and a focus callback that reports
 * "refresh_interval", chooses a focus requester from pendingFocusKey, and draws everything through
 * SettingRow.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import app.selvivia.androidtv.R

class LayoutSettingsRefreshItem(
    private val currentRefreshLabel: String,
    private val prepareDetailPaneSwap: (() -> Unit) -> Unit,
    private val settingFocusRequester: FocusRequester,
    private val firstItemFocusRequester: FocusRequester,
    private val onNavigateLeft: () -> Unit,
    private val onFocusKeyChanged: (String) -> Unit,
    private val activePickerKey: MutableState<String?>,
    private val pendingFocusKey: MutableState<String?>,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // The body is skipped only when the masked flags equal 16 and the composer allows
        // skipping; the previous output then stays.
        if (`$changed` and 0x51 == 16) {
            if (`$composer`.skipping) {
                `$composer`.skipToGroupEnd()
                return
            }
        }
        val label = stringResource(R.string.catalogs_refresh_interval, `$composer`)

        // The click handler is rebuilt only when prepareDetailPaneSwap changed or the remembered
        // slot is still empty on first composition; otherwise the same instance is reused.
        `$composer`.startReplaceGroup(-1317684019)
        val swapChanged = `$composer`.changed(prepareDetailPaneSwap)
        var onClick = `$composer`.rememberedValue()
        if (swapChanged || onClick === Composer.Empty) {
            onClick = LayoutSettingsPickerSwapAction(
                prepareDetailPaneSwap = prepareDetailPaneSwap,
                activePickerKey = activePickerKey,
                classId = 0,
            )
            `$composer`.updateRememberedValue(onClick)
        }
        `$composer`.endReplaceGroup()

        // pendingFocusKey "refresh_interval" attaches settingFocusRequester, and null attaches
        // firstItemFocusRequester, so this row acts as the first item. Any other key leaves the
        // row with no requester.
        val focusRequester = if (pendingFocusKey.value == "refresh_interval") {
            settingFocusRequester
        } else if (pendingFocusKey.value == null) {
            firstItemFocusRequester
        } else {
            null
        }

        `$composer`.startReplaceGroup(-1317668172)
        val focusKeyChanged = `$composer`.changed(onFocusKeyChanged)
        var onFocused = `$composer`.rememberedValue()
        // This callback is keyed only on onFocusKeyChanged, so it is recreated just when that
        // callback changes.
        if (focusKeyChanged || onFocused === Composer.Empty) {
            onFocused = { onFocusKeyChanged("refresh_interval") }
            `$composer`.updateRememberedValue(onFocused)
        }
        `$composer`.endReplaceGroup()

        @Suppress("UNCHECKED_CAST")
        SettingRow(
            label,
            currentRefreshLabel,
            onClick as () -> Unit,
            null,
            null,
            focusRequester,
            onNavigateLeft,
            onFocused as () -> Unit,
            true,
            false,
            `$composer`,
            100663296,
            536,
        )
    }
}
