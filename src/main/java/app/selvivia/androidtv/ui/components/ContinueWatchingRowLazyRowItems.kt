/*
 * Fills an empty lazy row with a single item, the empty-state card. classId 0 builds
 * ContinueWatchingRowEmptyState with classId 0, which shows the empty watch-history text. Any
 * other value builds it with classId 1, which shows the empty upcoming-episodes text. Both
 * branches pass the two focus requesters and onClick through unchanged, and each wraps the card in
 * a ComposableLambdaImpl with its own fixed key.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester

/**
 * Lazy row DSL lambda.
 */
class ContinueWatchingRowLazyRowItems(
    val rowFocusRequester: FocusRequester?,
    val cardFocusRequester: FocusRequester?,
    val onClick: () -> Unit,
    val classId: Int,
) : Function1<LazyListIntervalContent, Unit> {

    override fun invoke(content: LazyListIntervalContent) {
        when (classId) {
            0 -> {
                // No key or content type is given, so the lazy list uses its defaults for this one
                // item.
                content.item(
                    content = ComposableLambdaImpl(
                        -41066450,
                        true,
                        ContinueWatchingRowEmptyState(
                            rowFocusRequester = rowFocusRequester,
                            cardFocusRequester = cardFocusRequester,
                            onClick = onClick,
                            classId = 0,
                        ),
                    ),
                )
            }

            else -> {
                content.item(
                    content = ComposableLambdaImpl(
                        -1125118184,
                        true,
                        ContinueWatchingRowEmptyState(
                            rowFocusRequester = rowFocusRequester,
                            cardFocusRequester = cardFocusRequester,
                            onClick = onClick,
                            classId = 1,
                        ),
                    ),
                )
            }
        }
    }
}
