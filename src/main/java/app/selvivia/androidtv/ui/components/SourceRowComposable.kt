/*
 * Forwards every argument unchanged and in the same order to SourceRow, adding no behaviour of its
 * own.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
private fun SourceRowComposable(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    onFocused: (() -> Unit)?,
    canNavigateRight: Boolean,
    onNavigateRight: (() -> Unit)?,
    isFirst: Boolean,
    isLast: Boolean,
    modifier: Modifier,
) = SourceRow(label, isSelected, onClick, onFocused, canNavigateRight, onNavigateRight, isFirst, isLast, modifier)
