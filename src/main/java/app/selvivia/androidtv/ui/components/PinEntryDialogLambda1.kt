/*
 * Draws the body of the PIN entry modal as one centered column: a header, a subtitle, an optional
 * status line, a PIN pad bound to the shared pin state, a spinner while loading, and up to two
 * full-width action buttons. invoke takes the composer and change flags from its caller. When the
 * composer allows skipping, it does no work; otherwise it emits one layout node and then its
 * children in a fixed order. The pin state is the only mutable value: the pad reads it on each
 * pass and writes back through a remembered setter. Each optional element sits in its own replace
 * group, so toggling it does not disturb the slots of the elements after it.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stack
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpKt
import androidx.tv.material3.ColorScheme
import androidx.tv.material3.ColorSchemeKt
import androidx.tv.material3.TextKt
import androidx.tv.material3.Typography
import androidx.tv.material3.TypographyKt
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.theme.GlassTokens

/** Body of the PIN entry modal: texts, PIN pad, progress indicator and optional action buttons. */
@Suppress("FunctionNaming", "UNCHECKED_CAST")
class PinEntryDialogLambda1(
    val headerText: String,
    val titleText: String,
    val statusText: String?,
    val isLoading: Boolean,
    val firstButtonFocusRequester: FocusRequester,
    val showReset: Boolean,
    val onReset: () -> Unit,
    val showRemove: Boolean,
    val onRemove: () -> Unit,
    val pin: MutableState<String>,
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * p1 is not read here. p2 must be the composer and p3 the Int change flags, or the casts throw
     * ClassCastException.
     */
    override operator fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ) {
        val composer = p2 as GapComposer
        val flags = p3 as Int
        // When the composer reports that this call can be skipped, skipToGroupEnd at the bottom
        // keeps the column emitted last time instead of rebuilding it.
        if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
            val companion = Modifier
            // The column spans the full width and is inset by 20 on every side. Its children are
            // spaced 12 apart and centered horizontally.
            val columnModifier = OffsetKt.padding_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 20f)
            val horizontal = Alignment.CenterHorizontally
            val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.spacedBy_0680j_4(12f), horizontal, composer, 54)
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalScope()
            val materialized = AbsoluteAlignment.materializeModifier(composer, columnModifier)
            val nodeFactory = ComposeUiNode.Constructor
            // A node is created only on first insertion and reused on later passes. It must be
            // started before the set_impl updates below, and end(true) at the bottom closes it.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            Stack.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Stack.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
            Stack.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
            Stack.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Stack.set_impl(composer, materialized, ComposeUiNode.SetModifier)

            val semiBold = FontWeight.SemiBold
            val white = Color.White
            val localTypography = TypographyKt.LocalTypography
            val titleLarge = (composer.consume(localTypography) as Typography).titleLarge
            // The header is white semibold text in the theme's titleLarge style.
            TextKt.Text__4IGK_g(
                headerText, null, white, 0L, semiBold, null, 0L, null, 0L, 0, false, 0, 0, null, titleLarge,
                composer, 196992, 0, 65498,
            )

            val subtitleColor = GlassTokens.SubtitleText
            val bodyMedium = (composer.consume(localTypography) as Typography).bodyMedium
            TextKt.Text__4IGK_g(
                titleText, null, subtitleColor, 0L, null, null, 0L, TextAlign.Center, 0L, 0, false, 0, 0, null,
                bodyMedium, composer, 0, 0, 65018,
            )

            // statusText is copied into a local so that the null check here and the PinPad flag
            // below see the same value.
            val status = statusText
            if (status != null) {
                // Both branches open a group with its own key, even the empty one. Showing or
                // hiding the status line then replaces that group instead of shifting the
                // remembered values that follow.
                composer.startReplaceGroup(-403317084)
                val errorColor = ColorKt.Color(0xFFFF6B6B)
                val bodySmall = (composer.consume(localTypography) as Typography).bodySmall
                TextKt.Text__4IGK_g(
                    status, null, errorColor, 0L, null, null, 0L, TextAlign.Center, 0L, 0, false, 0, 0, null,
                    bodySmall, composer, 384, 0, 65018,
                )
                composer.end(false)
            } else {
                composer.startReplaceGroup(-403088893)
                composer.end(false)
            }

            // Reading pin.value during composition subscribes this body to the state, so each
            // change to the PIN recomposes it with the new value.
            val pinValue = pin.value
            val empty = Composer.Empty
            // Composer.Empty marks a slot with nothing stored yet. The setter is created once and
            // reused on later passes, because it captures only pin.
            var onPinChange = composer.rememberedValue()
            if (onPinChange === empty) {
                onPinChange = { value: String -> pin.value = value }
                composer.updateRememberedValue(onPinChange)
            }
            // The pad receives the current PIN, the setter, a flag that is false while isLoading
            // is true, a flag that is true whenever a status line is shown, and the requester for
            // its first button.
            QrCodeKt.PinPad(
                pinValue,
                onPinChange as (String) -> Unit,
                !isLoading,
                status != null,
                firstButtonFocusRequester,
                composer,
                24624,
                0,
            )

            if (isLoading) {
                composer.startReplaceGroup(-402781063)
                // The spinner is 24 in size with a stroke width of 2, colored with the secondary
                // color of the current color scheme.
                ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(
                    SizeKt.size_3ABfNKs(companion, 24f),
                    (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).getSecondary_0d7_KjU(),
                    2f, 0L, 0, 0.0f, composer, 390, 56,
                )
                composer.end(false)
            } else {
                composer.startReplaceGroup(-402556189)
                composer.end(false)
            }

            if (showReset) {
                composer.startReplaceGroup(-402289465)
                val resetLabel = DpKt.stringResource(R.string.pin_reset_button, composer)
                // The click lambda is rebuilt when onReset differs from the one seen on the
                // previous pass, so the button always calls the caller's latest callback.
                // Otherwise the stored lambda is reused.
                val resetChanged = composer.changed(onReset)
                var onResetClick = composer.rememberedValue()
                if (resetChanged || onResetClick === empty) {
                    onResetClick = { onReset() }
                    composer.updateRememberedValue(onResetClick)
                }
                HubRowKt.GlassConfirmButton(
                    resetLabel, onResetClick as () -> Unit, SizeKt.fillMaxWidth(companion, 1.0f), null, composer,
                    384, 8,
                )
                composer.end(false)
            } else {
                composer.startReplaceGroup(-402047293)
                composer.end(false)
            }

            // This follows the same pattern as the reset button, driven by showRemove and
            // onRemove. Both buttons can appear together, with reset placed first.
            if (showRemove) {
                composer.startReplaceGroup(-402004296)
                val removeLabel = DpKt.stringResource(R.string.edit_profile_remove_device, composer)
                val removeChanged = composer.changed(onRemove)
                var onRemoveClick = composer.rememberedValue()
                if (removeChanged || onRemoveClick === empty) {
                    onRemoveClick = { onRemove() }
                    composer.updateRememberedValue(onRemoveClick)
                }
                HubRowKt.GlassConfirmButton(
                    removeLabel, onRemoveClick as () -> Unit, SizeKt.fillMaxWidth(companion, 1.0f), null, composer,
                    384, 8,
                )
                composer.end(false)
            } else {
                composer.startReplaceGroup(-401747709)
                composer.end(false)
            }
            // Closes the column node opened by startReusableNode.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
