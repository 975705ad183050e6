/*
 * Bundles thirty single-argument functions behind one invoke, picked by classId, which is fixed at
 * construction. The functions cover preview keys, picker, profile and catalog labels, percent
 * text, video season and episode helpers, a dashed-circle draw, a layer setting, search-delay
 * selection, a settings copy and JSON configuration. Each branch casts its argument to the type it
 * needs, so a mismatched argument fails with ClassCastException. Any classId outside 0..28,
 * including a negative one, reaches the JSON branch.
 */
package app.selvivia.androidtv.ui.screens.grid

import android.graphics.DashPathEffect

import androidx.compose.ui.graphics.AndroidPathEffect
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.startup.StartupException

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.screens.discover.CatalogOption
import app.selvivia.androidtv.ui.screens.search.NativeSearchViewModel
import app.selvivia.androidtv.ui.screens.search.NativeSearchViewModel.Trigger.Suggestion
import app.selvivia.androidtv.ui.screens.search.NativeSearchViewModel.Trigger.Typed
import app.selvivia.androidtv.ui.screens.search.SearchHistoryEntryKt
import app.selvivia.androidtv.ui.screens.settings.PickerOption
import app.selvivia.androidtv.ui.theme.GlassTokens
import app.selvivia.androidtv.utils.DateUtilsKt

import kotlinx.serialization.json.JsonBuilder

class GridScreenKtExternalSyntheticLambda14(
    @JvmField val classId: Int
) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return when (classId) {
            0 -> {
                // Pairs the preview's type with derivedAge, as branches 12, 15, 19 and 25 also do.
                val item = obj as MetaPreview
                val type = item.type
                val derivedAge = item.derivedAge
                Pair(type, derivedAge)
            }
            1 -> {
                val option = obj as PickerOption
                option.id
            }
            2 -> {
                // Draws a dashed circle outline in the unselected color, with a hairline stroke
                // width converted to pixels.
                val drawScope = obj as DrawScope
                val color = GlassTokens.UnselectedCircle
                val strokeWidth = drawScope.toPx_0680j_4(GlassTokens.HairlineWidth)
                // Dash and gap are both 4 dp, converted to pixels, with phase 0. At density 2 that
                // gives 8 px of stroke, then 8 px of gap, repeating.
                val dash = 4f
                val intervals = floatArrayOf(drawScope.toPx_0680j_4(dash), drawScope.toPx_0680j_4(dash))
                val dashEffect = DashPathEffect(intervals, 0.0f)
                val pathEffect = AndroidPathEffect(dashEffect)
                DrawScope.`drawCircle_VaOC9Bg$default`(
                    drawScope, color, 0.0f, 0L,
                    Stroke(strokeWidth, 0.0f, 0, 0, pathEffect, 14), 110
                )
                Unit
            }
            3 -> {
                val profile = obj as Profile
                profile.id
            }
            4 -> {
                val num = obj as Int
                // Appends a percent sign to the number, so 75 becomes "75%". Branch 5 does the
                // same.
                num.toString() + "%"
            }
            5 -> {
                val num2 = obj as Int
                num2.toString() + "%"
            }
            6 -> {
                val pair = obj as Pair<*, *>
                pair.second as String
            }
            7 -> {
                // Only checks that the argument is a MetaPreview and returns Unit. Branches 11 and
                // 20 behave the same way.
                obj as MetaPreview
                Unit
            }
            8 -> {
                val video = obj as Video
                val season = video.season
                // Specials (season 0) sort after every regular season
                if (season != null && season == 0) Int.MAX_VALUE else season
            }
            9 -> {
                val video2 = obj as Video
                video2.episode
            }
            10 -> {
                // True only for a numbered episode in a regular season whose release isn't in the
                // future. Season 1, episode 3 released earlier gives true. Season 0, a null season
                // or a null episode gives false.
                val video3 = obj as Video
                val season2 = video3.season
                season2 != null && season2 != 0 && video3.episode != null &&
                    !DateUtilsKt.`isFutureRelease$default`(video3.released)
            }
            11 -> {
                obj as MetaPreview
                Unit
            }
            12 -> {
                val item2 = obj as MetaPreview
                val type2 = item2.type
                val derivedAge2 = item2.derivedAge
                Pair(type2, derivedAge2)
            }
            13 -> {
                val video4 = obj as Video
                video4.runtime
            }
            // True only for a positive count: 1 gives true, while 0 and negatives give false.
            14 -> (obj as Int) > 0
            15 -> {
                val item3 = obj as MetaPreview
                val type3 = item3.type
                val derivedAge3 = item3.derivedAge
                Pair(type3, derivedAge3)
            }
            16 -> {
                val video5 = obj as Video
                video5.runtime
            }
            17 -> (obj as Int) > 0
            18 -> {
                val graphicsLayerScope = obj as ReusableGraphicsLayerScope
                // Sets the layer's compositing strategy to the value 1 and returns Unit.
                graphicsLayerScope.setCompositingStrategy_aDBOjCE(1)
                Unit
            }
            19 -> {
                val item4 = obj as MetaPreview
                val type4 = item4.type
                val derivedAge4 = item4.derivedAge
                Pair(type4, derivedAge4)
            }
            20 -> {
                obj as MetaPreview
                Unit
            }
            21 -> {
                val option2 = obj as CatalogOption
                option2.label
            }
            22 -> {
                val s = obj as String
                s
            }
            23 -> {
                val pair2 = obj as Pair<*, *>
                pair2.second as String
            }
            24 -> {
                val pair3 = obj as Pair<*, *>
                pair3.second as String
            }
            25 -> {
                val item5 = obj as MetaPreview
                val type5 = item5.type
                val derivedAge5 = item5.derivedAge
                Pair(type5, derivedAge5)
            }
            26 -> {
                val entry = obj as String
                // Decodes the stored history string and returns only its display text.
                SearchHistoryEntryKt.decodeHistoryEntry(entry).display
            }
            27 -> {
                val trigger = (obj as Pair<*, *>).first as NativeSearchViewModel.Trigger
                // Typed input is debounced unless it asks to run immediately
                val delay: Long
                if (trigger is Typed) {
                    delay = if (!trigger.immediate) 250L else 0L
                } else {
                    if (trigger !is Suggestion) {
                        // Any trigger other than Typed or Suggestion fails with StartupException
                        // instead of getting a delay. For example, a Typed trigger that isn't
                        // immediate gives 250 and a Suggestion gives 0.
                        throw StartupException(0)
                    }
                    delay = 0L
                }
                delay
            }
            // Builds a new ProfileSettings from the given one through copy$default, passing an
            // empty list among the arguments. As with any data class copy, the input object is
            // left unchanged.
            28 -> ProfileSettings.`copy$default`(
                obj as ProfileSettings, null, null, null, null, false, false, false,
                false, null, null, false, false, false, null, 0, 0, false, false, false, 0, null, null, false,
                0, null, null, false, 0, 0, false, false, 0, 0, 0, null, null, false, 0, null, null, false,
                false, false, false, false, false, false, false, false, false, false, false, null, null, null,
                false, false, false, null, null, emptyList<Nothing>(), false, false, null, null, null, null, null,
                null, null, null, false, null, null, -1, -1073741825, 32767
            )
            else -> {
                // Configures the JSON builder so that keys absent from the target class are
                // skipped rather than rejected.
                val builder = obj as JsonBuilder
                builder.ignoreUnknownKeys = true
                Unit
            }
        }
    }
}
