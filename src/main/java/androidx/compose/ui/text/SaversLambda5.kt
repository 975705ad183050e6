/*
 * Turns text styles, annotations and a few app and navigation objects into simple saveable values,
 * and also carries small composable-calling callbacks and key selectors, all behind one
 * two-argument function whose behaviour is picked by classId. Callers fix classId once at
 * construction, and each invoke call then casts p1 and p2 to the types that branch expects. Style
 * branches pass a SaveableHolder along so nested fields are saved through their own savers, which
 * lets several branches feed each other. The navigation branch packs a controller's back stack
 * into a Bundle, and the composer branches forward a GapComposer to a fixed composable.
 */
package androidx.compose.ui.text

import android.os.Bundle
import android.os.Parcelable

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.saveable.SaveableHolder
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextMotion
import androidx.navigation.NavBackStackEntryState
import androidx.tv.material3.DrawerState

import app.selvivia.androidtv.data.AvatarSet
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.UpcomingItem
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.ui.RootPreservingNavHostController
import app.selvivia.androidtv.ui.components.MetaDot
import app.selvivia.androidtv.ui.components.GroupSeparator
import app.selvivia.androidtv.ui.components.SectionHairline
import app.selvivia.androidtv.ui.components.InstallingContent
import app.selvivia.androidtv.ui.components.FutureEpisodePlaceholder

/** Saver, key and recomposition lambdas, selected by [classId]. */
class SaversLambda5(
    val classId: Int,
) : (Any?, Any?) -> Any? {

    // The first argument is ignored.
    constructor(ignored: Int, classId: Int) : this(classId)

    /**
     * Each branch casts its arguments without checking, so passing types that do not match the
     * chosen classId throws ClassCastException instead of falling through to another branch.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0 -> {
            val holder = p1 as SaveableHolder
            val style = p2 as ParagraphStyle
            // Values are stored by position only, with no keys, so the order of the nine entries
            // is what ties each value to its paragraph field.
            arrayListOf(
                save(style.textAlign, TextAlignSaver, holder),
                save(style.textDirection, TextDirectionSaver, holder),
                save(style.lineHeight, TextUnitSaver, holder),
                save(style.textIndent, TextIndentSaver, holder),
                save(style.platformStyle, PlatformParagraphStyleSaver, holder),
                save(style.lineHeightStyle, LineHeightStyleSaver, holder),
                save(style.lineBreak, LineBreakSaver, holder),
                save(style.hyphens, HyphensSaver, holder),
                save(style.textMotion, TextMotionSaver, holder),
            )
        }
        1 -> {
            val holder = p1 as SaveableHolder
            val style = p2 as LineHeightStyle
            // The three nested parts each go through their own saver, which are branches 2, 3 and
            // 4 of this same class when those savers are built from it.
            arrayListOf(
                save(style.alignment, LineHeightStyleAlignmentSaver, holder),
                save(style.trim, LineHeightStyleTrimSaver, holder),
                save(style.mode, LineHeightStyleModeSaver, holder),
            )
        }
        // Branches 2 to 6 ignore p1 and reduce a wrapper to its single stored field.
        2 -> {
            (p2 as LineHeightStyle.Alignment).topRatio
        }
        3 -> {
            (p2 as LineHeightStyle.Trim).value
        }
        4 -> {
            (p2 as LineHeightStyle.Mode).value
        }
        5 -> {
            (p2 as VerbatimTtsAnnotation).verbatim
        }
        6 -> {
            (p2 as UrlAnnotation).url
        }
        7 -> {
            val holder = p1 as SaveableHolder
            val style = p2 as SpanStyle
            // The sixth slot always holds the constant -1 whatever the style is, and
            // fontFeatureSettings is stored as it stands without a saver; every other entry goes
            // through its saver with the shared holder.
            arrayListOf(
                save(style.textForegroundStyle.color, ColorSaver, holder),
                save(style.fontSize, TextUnitSaver, holder),
                save(style.fontWeight, FontWeightSaver, holder),
                save(style.fontStyle, FontStyleSaver, holder),
                save(style.fontSynthesis, FontSynthesisSaver, holder),
                -1,
                style.fontFeatureSettings,
                save(style.letterSpacing, TextUnitSaver, holder),
                save(style.baselineShift, BaselineShiftSaver, holder),
                save(style.textGeometricTransform, TextGeometricTransformSaver, holder),
                save(style.localeList, LocaleListSaver, holder),
                save(style.background, ColorSaver, holder),
                save(style.textDecoration, TextDecorationSaver, holder),
                save(style.shadow, ShadowSaver, holder),
            )
        }
        8 -> {
            val holder = p1 as SaveableHolder
            val styles = p2 as TextLinkStyles
            // The four link states are each saved with the full span style saver, so each state
            // nests a fourteen-entry list like branch 7 builds.
            arrayListOf(
                save(styles.style, SpanStyleSaver, holder),
                save(styles.focusedStyle, SpanStyleSaver, holder),
                save(styles.hoveredStyle, SpanStyleSaver, holder),
                save(styles.pressedStyle, SpanStyleSaver, holder),
            )
        }
        9 -> {
            val holder = p1 as SaveableHolder
            val style = p2 as PlatformParagraphStyle
            // includeFontPadding is stored directly as a Boolean, while the emoji match goes
            // through its own saver.
            arrayListOf(
                style.includeFontPadding,
                save(style.emojiSupportMatch, emojiSupportMatchSaver, holder),
            )
        }
        10 -> {
            (p2 as EmojiSupportMatch).value
        }
        11 -> {
            (p2 as LineBreak).mask
        }
        12 -> {
            val holder = p1 as SaveableHolder
            val motion = p2 as TextMotion
            // Linearity is saved through its saver, and the subpixel flag is stored as a plain
            // Boolean.
            arrayListOf(
                save(motion.linearity, TextMotionLinearitySaver, holder),
                motion.subpixelTextPositioning,
            )
        }
        13 -> {
            (p2 as TextMotion.Linearity).value
        }
        // Only the drawer's current value is kept.
        14 -> {
            (p2 as DrawerState).currentValue
        }
        15 -> {
            // The four controller collections are read once up front, and the Bundle below is
            // filled from these snapshots.
            val controller = p2 as RootPreservingNavHostController
            val backStackStates = controller.backStackStates
            val backStackMap = controller.backStackMap
            val backQueue = controller.backQueue
            val navigatorNames = ArrayList<String>()
            val navigatorState = Bundle()
            for ((navigatorName, navigator) in controller._navigatorProvider._navigators.toMap()) {
                // Navigators contribute no saved state here.
            }
            // navControllerState stays null until some section has data, so a controller with an
            // empty queue, map and saved states and no handled deep link yields null instead of an
            // empty Bundle.
            var navControllerState: Bundle? = null
            if (!navigatorNames.isEmpty()) {
                navControllerState = Bundle()
                navigatorState.putStringArrayList(
                    "android-support-nav:controller:navigatorState:names", navigatorNames
                )
                navControllerState.putBundle(
                    "android-support-nav:controller:navigatorState", navigatorState
                )
            }
            if (!backQueue.isEmpty()) {
                if (navControllerState == null) {
                    navControllerState = Bundle()
                }
                // Entries are converted to NavBackStackEntryState in queue order, so index 0 of
                // the array is the first entry of the back queue.
                val backStack = arrayOfNulls<Parcelable>(backQueue.size)
                var index = 0
                for (entry in backQueue) {
                    backStack[index] = NavBackStackEntryState(entry)
                    index += 1
                }
                navControllerState.putParcelableArray(
                    "android-support-nav:controller:backStack", backStack
                )
            }
            if (!backStackMap.isEmpty()) {
                if (navControllerState == null) {
                    navControllerState = Bundle()
                }
                // The map is split into two parallel lists that share indexes; for example {5→"a",
                // 9→null} gives destIds [5, 9] and ids ["a", null], in the map's iteration order,
                // and the ids list can hold nulls.
                val destIds = IntArray(backStackMap.size)
                val ids = ArrayList<String?>()
                var index = 0
                for ((destinationId, id) in backStackMap) {
                    destIds[index] = destinationId
                    ids.add(id)
                    index += 1
                }
                navControllerState.putIntArray(
                    "android-support-nav:controller:backStackDestIds", destIds
                )
                navControllerState.putStringArrayList(
                    "android-support-nav:controller:backStackIds", ids
                )
            }
            if (!backStackStates.isEmpty()) {
                if (navControllerState == null) {
                    navControllerState = Bundle()
                }
                val backStackStateIds = ArrayList<String>()
                // Each saved stack gets its own key made from the prefix plus its id, and the id
                // list stored afterwards records which of those keys exist.
                for ((id, backStackState) in backStackStates) {
                    backStackStateIds.add(id)
                    val backStack = arrayOfNulls<Parcelable>(backStackState.size)
                    backStackState.forEachIndexed { index, entryState ->
                        backStack[index] = entryState
                    }
                    navControllerState.putParcelableArray(
                        "android-support-nav:controller:backStackStates:$id", backStack
                    )
                }
                navControllerState.putStringArrayList(
                    "android-support-nav:controller:backStackStates",
                    backStackStateIds,
                )
            }
            // The flag is written only when it is true, so an absent key means it was false.
            if (controller.deepLinkHandled) {
                if (navControllerState == null) {
                    navControllerState = Bundle()
                }
                navControllerState.putBoolean(
                    "android-support-nav:controller:deepLinkHandled",
                    controller.deepLinkHandled,
                )
            }
            navControllerState
        }
        // Branches 16 to 18, 21 and 26 are key selectors: they take the item from p2, ignore p1,
        // and return an identifier.
        16 -> {
            p2 as String
        }
        17 -> {
            (p2 as AvatarSet).title
        }
        18 -> {
            (p2 as LibraryItem).imdbId
        }
        19 -> {
            // Composer branches cast p2 to Int but never use it, pass a constant changed-flag
            // value with p1 as the composer, and return Unit.
            p1 as GapComposer
            p2 as Int
            run {
                MetaDot(updateChangedFlags(1), p1)
                Unit
            }
        }
        // Here the key is p1 itself, and p2 is ignored.
        20 -> {
            p1 as Int
        }
        21 -> {
            (p2 as Watchlist).id
        }
        22 -> {
            p1 as GapComposer
            p2 as Int
            run {
                MetaDot(updateChangedFlags(1), p1)
                Unit
            }
        }
        23 -> {
            p1 as GapComposer
            p2 as Int
            run {
                GroupSeparator(updateChangedFlags(1), p1)
                Unit
            }
        }
        24 -> {
            val item = p2 as MetaPreview
            // Falls back from id to name to the hash code as text, so an item with both id and
            // name null still gets a non-null String key.
            item.id ?: item.name
            ?: item.hashCode().toString()
        }
        25 -> {
            p1 as GapComposer
            p2 as Int
            run {
                // This call and the one in branch 28 pass 7 to updateChangedFlags, while the other
                // composer branches pass 1.
                SectionHairline(updateChangedFlags(7), p1)
                Unit
            }
        }
        26 -> {
            (p2 as UpcomingItem).itemId
        }
        27 -> {
            p1 as GapComposer
            p2 as Int
            run {
                InstallingContent(updateChangedFlags(1), p1)
                Unit
            }
        }
        28 -> {
            p1 as GapComposer
            p2 as Int
            run {
                FutureEpisodePlaceholder(updateChangedFlags(7), p1)
                Unit
            }
        }
        else -> {
            // Every classId not matched above ends here: the arguments are only cast, and the
            // result is always true.
            p1 as String
            p2 as Stream
            true
        }
    }
}
