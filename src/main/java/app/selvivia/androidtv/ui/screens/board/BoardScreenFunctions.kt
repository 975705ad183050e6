/*
 * Gives many lists their key and content type lambdas and a few small composable bodies, all from
 * one class that picks its behaviour by an integer arity. For key branches, invoke reads the list
 * element from its second argument and, where needed, the position from its first. For composable
 * branches, the first argument is the composer and the second is the changed flags. The branches
 * share no state. The only side effect is the microphone icon, which is stored in
 * EpisodeUtilsKt._micNone and reused by later calls.
 */
package app.selvivia.androidtv.ui.screens.board

import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpKt
import androidx.startup.StartupException
import androidx.tv.material3.IconKt
import androidx.tv.material3.TextKt

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Language
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.network.CollectionData
import app.selvivia.androidtv.network.FilterGenreOption
import app.selvivia.androidtv.network.TitleReview
import app.selvivia.androidtv.ui.screens.details.CastRowItem
import app.selvivia.androidtv.ui.screens.details.v2.DetailsDefaultPaneKt
import app.selvivia.androidtv.ui.screens.library.LibraryBoardRow
import app.selvivia.androidtv.ui.screens.search.MicBinding
import app.selvivia.androidtv.ui.screens.search.NativeSearchScreenKt
import app.selvivia.androidtv.ui.screens.settings.PickerOption
import app.selvivia.androidtv.ui.takeover.CreditCard
import app.selvivia.androidtv.ui.util.EpisodeUtilsKt

import coil.size.Dimension

import kotlin.math.MathKt

/** Item keys, content types and small composables for several lists, chosen by [arity]. */
class BoardScreenFunctions(
    val arity: Int,
    marker: Byte
) : Function2<Any?, Any?, Any?> {

    /**
     * Sets arity to 6 (the MetaDot composable) whatever Int is passed.
     */
    constructor(ignored: Int) : this(6, 0)

    /**
     * Sets arity to 13 (the microphone icon composable) whatever binding is passed.
     */
    constructor(binding: MicBinding) : this(13, 0)

    /**
     * Each branch casts its arguments to the types it expects, so a caller that passes other types
     * gets a ClassCastException rather than a fallback value.
     */
    override fun invoke(item: Any?, index: Any?): Any? {
        val companion = Modifier.Companion
        val unit = Unit
        return when (arity) {
            0 -> {
                val row = index as BoardRow
                row.rowId
            }
            1 -> {
                val option = index as FilterGenreOption
                option.name
            }
            2 -> {
                // Builds "position_name": position 3 with a collection named X gives "3_X".
                val position = item as Int
                val data = index as CollectionData
                "${position}_${data.name}"
            }
            3 -> unit
            4 -> {
                val position = item as Int
                val castItem = index as CastRowItem
                // Directors are keyed by name alone, while actors and producers use their id and
                // fall back to the name only when the id is null. For example, an actor at
                // position 2 with id 42 gives "actor_2_42".
                if (castItem is CastRowItem.Director) {
                    "director_${position}_${castItem.member.name}"
                } else if (castItem is CastRowItem.Actor) {
                    val member = castItem.member
                    "actor_${position}_${member.id ?: member.name}"
                } else {
                    // Only the three subtypes checked here are handled; any other CastRowItem
                    // reaches the throw.
                    if (castItem !is CastRowItem.Producer) {
                        throw StartupException(0)
                    }
                    val member = castItem.member
                    "producer_${position}_${member.id ?: member.name}"
                }
            }
            5 -> unit
            6 -> {
                // The second argument is ignored; MetaDot is drawn with the composer passed in as
                // the first argument.
                val composer = item as GapComposer
                DetailsDefaultPaneKt.MetaDot(Stack.updateChangedFlags(1), composer)
                unit
            }
            7 -> {
                val option = index as PickerOption
                option.id
            }
            8 -> unit
            9 -> {
                val row = index as LibraryBoardRow
                row.rowId
            }
            10 -> {
                val composer = item as GapComposer
                val changed = index as Int
                // The low bits of changed feed shouldExecute: changed 2 gives 0 and false, and
                // changed 3 gives 1 and true. When it returns false, the else branch skips the
                // group.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // This label is taken from a string resource, so it follows the device locale.
                    // Like arity 11, it is drawn at 16 sp in normal weight and CONTENT_TEXT
                    // colour.
                    val text = DpKt.stringResource(R.string.search_keyboard_space, composer)
                    val sp = Dimension.getSp(16)
                    val weight = FontWeight.Normal
                    TextKt.Text__4IGK_g(
                        text, null, NativeSearchScreenKt.CONTENT_TEXT, sp, weight, null, 0L, null, 0L,
                        0, false, 0, 0, null, null, composer, 200064, 0, 131026
                    )
                } else {
                    // skipToGroupEnd keeps the composer's position matched to the group it
                    // skipped.
                    composer.skipToGroupEnd()
                }
                unit
            }
            11 -> {
                val composer = item as GapComposer
                val changed = index as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val sp = Dimension.getSp(16)
                    val weight = FontWeight.Normal
                    TextKt.Text__4IGK_g(
                        "\u232b", null, NativeSearchScreenKt.CONTENT_TEXT, sp, weight, null, 0L,
                        null, 0L, 0, false, 0, 0, null, null, composer, 200070, 0, 131026
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                unit
            }
            12 -> {
                val composer = item as GapComposer
                val changed = index as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Uses the vector returned by MathKt.`getSettings$1`, with the settings title
                    // string as its content description.
                    val vector = MathKt.`getSettings$1`()
                    val description = DpKt.stringResource(R.string.search_settings_title, composer)
                    val tint = NativeSearchScreenKt.CONTENT_TEXT
                    // The same size and tint as the microphone icon in arity 13, so the two action
                    // icons match.
                    IconKt.Icon_ww6aTOc(
                        vector, description,
                        SizeKt.size_3ABfNKs(companion, NativeSearchScreenKt.ACTION_ICON_SIZE), tint, composer,
                        3456, 0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                unit
            }
            13 -> {
                val composer = item as GapComposer
                val changed = index as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Builds and caches the outlined microphone icon on first use.
                    var vector = EpisodeUtilsKt._micNone
                    if (vector == null) {
                        // The path coordinates below are laid out on the 24 by 24 viewport that
                        // this builder sets.
                        val builder = ImageVector.Builder(
                            "Outlined.MicNone", 24.0f, 24.0f,
                            24.0f, 24.0f, 0L, 0, false, 96
                        )
                        // The black fill is only the path's own colour; Icon draws it in the tint
                        // colour passed below.
                        val color = SolidColor(Color.Black)
                        val pathBuilder = `Scale$$ExternalSyntheticOutline0`.m(12.0f, 14.0f)
                        pathBuilder.curveToRelative(1.66f, 0.0f, 3.0f, -1.34f, 3.0f, -3.0f)
                        pathBuilder.lineTo(15.0f, 5.0f)
                        pathBuilder.curveToRelative(0.0f, -1.66f, -1.34f, -3.0f, -3.0f, -3.0f)
                        pathBuilder.reflectiveCurveTo(9.0f, 3.34f, 9.0f, 5.0f)
                        pathBuilder.verticalLineToRelative(6.0f)
                        pathBuilder.curveToRelative(0.0f, 1.66f, 1.34f, 3.0f, 3.0f, 3.0f)
                        pathBuilder.close()
                        // A move starts each new subpath, and each close ends one, so the outline
                        // is built from three closed shapes.
                        pathBuilder.moveTo(11.0f, 5.0f)
                        pathBuilder.curveToRelative(0.0f, -0.55f, 0.45f, -1.0f, 1.0f, -1.0f)
                        pathBuilder.reflectiveCurveToRelative(1.0f, 0.45f, 1.0f, 1.0f)
                        pathBuilder.verticalLineToRelative(6.0f)
                        pathBuilder.curveToRelative(0.0f, 0.55f, -0.45f, 1.0f, -1.0f, 1.0f)
                        pathBuilder.reflectiveCurveToRelative(-1.0f, -0.45f, -1.0f, -1.0f)
                        pathBuilder.lineTo(11.0f, 5.0f)
                        pathBuilder.close()
                        pathBuilder.moveTo(17.0f, 11.0f)
                        pathBuilder.curveToRelative(0.0f, 2.76f, -2.24f, 5.0f, -5.0f, 5.0f)
                        pathBuilder.reflectiveCurveToRelative(-5.0f, -2.24f, -5.0f, -5.0f)
                        pathBuilder.lineTo(5.0f, 11.0f)
                        pathBuilder.curveToRelative(0.0f, 3.53f, 2.61f, 6.43f, 6.0f, 6.92f)
                        pathBuilder.lineTo(11.0f, 21.0f)
                        pathBuilder.horizontalLineToRelative(2.0f)
                        pathBuilder.verticalLineToRelative(-3.08f)
                        pathBuilder.curveToRelative(3.39f, -0.49f, 6.0f, -3.39f, 6.0f, -6.92f)
                        pathBuilder.horizontalLineToRelative(-2.0f)
                        pathBuilder.close()
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, pathBuilder.namesAndValues, color)
                        vector = builder.build()
                        // Later calls find the cached vector non-null and skip the whole builder
                        // block.
                        EpisodeUtilsKt._micNone = vector
                    }
                    val description = DpKt.stringResource(R.string.search_voice_input, composer)
                    val tint = NativeSearchScreenKt.CONTENT_TEXT
                    IconKt.Icon_ww6aTOc(
                        vector, description,
                        SizeKt.size_3ABfNKs(companion, NativeSearchScreenKt.ACTION_ICON_SIZE), tint, composer, 384,
                        0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                unit
            }
            14 -> {
                val option = index as PickerOption
                val id = option.id
                // An empty id would make a poor key, so it is replaced: "" gives
                // "_system_default", while "en" stays "en".
                if (id.length == 0) "_system_default" else id
            }
            15 -> {
                val option = index as FilterGenreOption
                option.name
            }
            16 -> {
                val language = index as Language
                language.code
            }
            17 -> {
                val option = index as PickerOption
                option.id
            }
            18 -> {
                val option = index as PickerOption
                option.id
            }
            19 -> {
                val pair = index as Pair<*, *>
                (pair.first as Watchlist).id
            }
            // Arities 20, 21 and 24, and any arity with no branch of its own, return the first
            // argument unchanged; arity 22 returns the second.
            20 -> item
            21 -> item
            22 -> index
            23 -> {
                val position = item as Int
                val card = index as CreditCard
                "${card.personId ?: card.name}#$position"
            }
            24 -> item
            25 -> index as String
            26 -> {
                val review = index as TitleReview
                review.id
            }
            27 -> unit
            // A null second argument gives "all"; any other value is returned unchanged.
            28 -> (index as String?) ?: "all"
            else -> item
        }
    }
}
