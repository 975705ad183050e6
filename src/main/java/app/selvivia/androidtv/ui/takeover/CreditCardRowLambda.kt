/*
 * Holds the arguments for one CreditCardRow call and replays them on invoke. They are passed
 * positionally, so the field order must match CreditCardRow's parameters. The incoming change
 * flags are ignored, and updateChangedFlags(1) is passed instead.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.focus.FocusRequester

class CreditCardRowLambda(
    val card: CreditCard,
    val focusRequester: FocusRequester,
    val isFocused: Boolean,
    val isRemoving: Boolean,
    val onFocused: Boolean,
    val isFirstItem: Boolean,
    val onDelete: () -> Unit,
    val isLastItem: () -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        CreditCardRow(
            card,
            focusRequester,
            isFocused,
            isRemoving,
            onFocused,
            isFirstItem,
            onDelete,
            isLastItem,
            composer,
            updateChangedFlags(1),
        )
    }
}
