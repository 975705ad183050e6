/*
 * Wraps a call to CastTakeoverContent as a function of composer and change flags. Every argument
 * is held as a field, so each invoke repeats the call with the same values in the same positional
 * order. The incoming changed value is ignored, and flags from updateChangedFlags(1073741825) are
 * passed instead.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class CastTakeoverContentLambda(
    val title: String,
    val subtitle: String,
    val cards: List<CreditCard>,
    val tabs: List<CreditsTab>,
    val tabRequesters: List<FocusRequester>,
    val cardRequesters: List<FocusRequester>,
    val entryTab: Int?,
    val entryIndex: Int?,
    val enterViaSyopsis: Boolean,
    val entryFocus: TakeoverEntryFocus,
    val onSelect: (CreditCard) -> Unit,
    val onDismiss: (Int) -> Unit,
    val modifier: Modifier,
    val selectedTab: Int?,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        CastTakeoverContent(
            title,
            subtitle,
            cards,
            tabs,
            tabRequesters,
            cardRequesters,
            entryTab,
            entryIndex,
            enterViaSyopsis,
            entryFocus,
            onSelect,
            onDismiss,
            modifier,
            selectedTab,
            composer,
            updateChangedFlags(1073741825),
        )
    }
}
