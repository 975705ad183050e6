/*
 * Supplies a three-argument composable body for two screens. The composer arrives as the second
 * argument and the changed flags as the third, while only the preview body reads the first. Both
 * bodies read the captured state on every run rather than holding a copy of its value, so a
 * recomposition after the state changes sees the new value. When the composer reports nothing to
 * run, the body skips to the end of its group so the earlier output stays.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.tracing.Trace
import androidx.tv.material3.TextKt
import androidx.tv.material3.Typography
import androidx.tv.material3.TypographyKt
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.v2.DetailsPaneCardBody
import kotlin.jvm.functions.Function3

/**
 * Two composable bodies that share one captured state; [classId] picks the body.
 *
 * 0 renders the retry content of a surface: a spinner while the state is true, else the retry
 * label. Any other value renders the pane card body of a [MetaPreview], with language and
 * country taken from the details state.
 */
class RegistrationFailedScreenLambda1(
    val state: MutableState<*>,
    val classId: Int,
) : Function3<Any?, Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (classId) {
            0 -> {
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // The body runs only when the composer reports work due for these flags; otherwise
                // the else branch skips the group.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The state is read on each run, and a value that is not a Boolean fails this
                    // cast with a ClassCastException.
                    val showProgress = state.value as Boolean
                    val companion = Modifier
                    if (showProgress) {
                        // Each branch opens its own replace group with a distinct key, so
                        // switching between spinner and label replaces the group's contents
                        // instead of sharing slots across branches.
                        composer.startReplaceGroup(-88583511)
                        val color = Color.`copy_wmQWz5c$default`(0.9f, Color.White)
                        val horizontal = 24f
                        val vertical = 12f
                        // The spinner gets 24 horizontal and 12 vertical padding, the same insets
                        // the label uses below. Inside that it is sized to 20 with a stroke of 2,
                        // in white at 0.9 alpha.
                        ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(
                            SizeKt.size_3ABfNKs(
                                OffsetKt.padding(companion, PaddingValuesImpl(horizontal, vertical, horizontal, vertical)),
                                20f
                            ),
                            color, 2f, 0L, 0, 0.0f, composer, 438, 56
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-88241116)
                        // The label comes from string resources and takes bodyMedium from the
                        // ambient TV typography, drawn in white.
                        val text = Trace.stringResource(R.string.error_retry, composer)
                        val bodyMedium: TextStyle =
                            (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium
                        TextKt.Text__4IGK_g(
                            text,
                            OffsetKt.padding_VpY3zN4(companion, 24f, 12f),
                            Color.White,
                            0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                            bodyMedium,
                            composer, 432, 0, 65528
                        )
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                val preview = p1 as MetaPreview
                val composer = p2 as GapComposer
                var changed = p3 as Int
                // When the caller left the preview's bits unset, they are filled in from whether
                // the composer sees a changed preview: changed 0 with a new preview becomes 4, and
                // with the same preview becomes 2.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changed(preview)) 4 else 2
                }
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    // The state is cast to DetailsUiState on each read, and its meta may be null.
                    val meta: Meta? = (state.value as DetailsUiState).meta
                    val originalLanguage = meta?.originalLanguage
                    val currentMeta: Meta? = (state.value as DetailsUiState).meta
                    // A null meta passes null for both language and country. Only changed and 0xe,
                    // the bits just computed for the preview, are forwarded.
                    DetailsPaneCardBody(
                        preview,
                        originalLanguage,
                        currentMeta?.originCountry,
                        null,
                        composer,
                        changed and 0xe
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
