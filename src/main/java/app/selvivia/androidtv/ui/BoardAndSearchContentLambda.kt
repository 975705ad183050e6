/*
 * Supplies the composable body for two destinations, board and native search, through one
 * Function2 that receives a composer and a changed-flags int. Each public constructor packs its
 * arguments into the shared untyped fields and sets a classId, and invoke casts those fields back
 * according to that id. The field order in each constructor and the casts in the matching branch
 * must therefore stay in step. The board branch remembers two focus-keyed callbacks and hands them
 * to BoardScreen, while the search branch forwards its values straight to NativeSearchScreen.
 */
package app.selvivia.androidtv.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.board.BoardScreen
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey
import app.selvivia.androidtv.ui.screens.search.NativeSearchScreen
import app.selvivia.androidtv.ui.screens.search.NativeSearchViewModel

/**
 * Board and native search destination content.
 */
class BoardAndSearchContentLambda
/**
 * The fields are shared by both variants and mean different things depending on classId, 0 for
 * board and 1 for search, so the private constructor leaves callers only the typed constructors
 * below.
 */
private constructor(
    val classId: Int,
    val profileOrSettings: Any?,
    val animationFocus: FocusStateViewModel,
    val focusKeyOrCallback: Any?,
    val function3: Function3<Any?, Any?, Any?, Any?>,
    val function1: Function1<Any?, Any?>,
    val extraFunctionOrQuery: Any?,
    val libraryOrOnBack: Any?,
    val screenOrModifier: Any?,
    val targetOrViewModel: Any?,
) : Function2<Any?, Any?, Any?> {
    // Board variant: profile, focus key, second action, library, screen and layout target go into
    // the shared slots, with classId fixed to 0.
    constructor(
        activePresence: Profile,
        animationFocus: FocusStateViewModel,
        requestedFocusKey: HubFocusKey,
        function3: Function3<Any?, Any?, Any?, Any?>,
        function1: Function1<Any?, Any?>,
        function32: Function3<Any?, Any?, Any?, Any?>,
        library: LibraryViewModel,
        currentScreen: SidebarScreen,
        layoutTarget: LayoutSettingsTarget,
    ) : this(
        0,
        activePresence,
        animationFocus,
        requestedFocusKey,
        function3,
        function1,
        function32,
        library,
        currentScreen,
        layoutTarget,
    )

    // Search variant: the query string is kept in extraFunctionOrQuery and the back callback in
    // libraryOrOnBack, with classId fixed to 1.
    constructor(
        function3: Function3<Any?, Any?, Any?, Any?>,
        function1: Function1<Any?, Any?>,
        animationFocus: FocusStateViewModel,
        syncViewModel: ProviderSyncSettings,
        function11: Function1<Any?, Any?>,
        s: String,
        function0: Function0<Any?>,
        modifier: Modifier,
        model: NativeSearchViewModel,
        extra: Int,
    ) : this(
        1,
        syncViewModel,
        animationFocus,
        function11,
        function3,
        function1,
        s,
        function0,
        modifier,
        model,
    )

    // The first argument must be the composer and the second the Int flags; a field holding the
    // wrong type for the chosen classId fails with ClassCastException at its cast.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(s: Any?, extra: Any?): Unit =
        when (classId) {
            0 -> {
                val activePresence = profileOrSettings as Profile
                val requestedFocusKey = focusKeyOrCallback as HubFocusKey
                val function32 = extraFunctionOrQuery as Function3<Any?, Any?, Any?, Any?>
                val library = libraryOrOnBack as LibraryViewModel
                val currentScreen = screenOrModifier as SidebarScreen
                val layoutTarget = targetOrViewModel as LayoutSettingsTarget
                val composer = s as GapComposer
                val change = extra as Int
                // Composes only when shouldExecute accepts the low flag bits; change = 2 gives
                // false for the second argument and change = 3 gives true, and on refusal
                // skipToGroupEnd keeps the previously emitted content.
                if (composer.shouldExecute(change and 1, change and 3 != 2)) {
                    // Remembered callbacks are rebuilt only when their captured values change.
                    val firstChanged = composer.changedInstance(animationFocus) or
                        composer.changedInstance(requestedFocusKey) or
                        composer.changed(function3)
                    // rememberedValue reads the next slot in composition order, so the two
                    // remember blocks must keep this order on every recomposition.
                    var firstAction: Any? = composer.rememberedValue()
                    // Composer.Empty marks a slot never written, so the first composition always
                    // builds the callback.
                    if (firstChanged || firstAction == Composer.Empty) {
                        // The last argument selects the FocusKeyedActionLambda variant that wraps
                        // function3 together with the focus state and key.
                        firstAction = FocusKeyedActionLambda(function3, animationFocus, requestedFocusKey, 0)
                        composer.updateRememberedValue(firstAction)
                    }
                    val onFirstAction = firstAction as Function3<Any?, Any?, Any?, Any?>
                    val secondChanged = composer.changedInstance(animationFocus) or
                        composer.changedInstance(requestedFocusKey) or
                        composer.changed(function32)
                    var secondAction: Any? = composer.rememberedValue()
                    if (secondChanged || secondAction == Composer.Empty) {
                        // Same pattern with variant 1 around function32, stored in the slot right
                        // after the first.
                        secondAction = FocusKeyedActionLambda(function32, animationFocus, requestedFocusKey, 1)
                        composer.updateRememberedValue(secondAction)
                    }
                    val onSecondAction = secondAction as Function3<Any?, Any?, Any?, Any?>
                    // BoardScreen receives the sidebar screen's id rather than the SidebarScreen
                    // object.
                    val screenId = currentScreen.id
                    // The nulls, false and true fill BoardScreen's optional parameters, and the
                    // three trailing ints are Compose's changed and default bitmasks for its
                    // arguments, so they must be revised whenever its parameter list changes.
                    BoardScreen(
                        activePresence,
                        onFirstAction,
                        function1,
                        onSecondAction,
                        null,
                        animationFocus,
                        library,
                        null,
                        screenId,
                        null,
                        requestedFocusKey,
                        false,
                        null,
                        null,
                        true,
                        layoutTarget,
                        composer,
                        2359296,
                        24584,
                        14992,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            else -> run {
                val syncSettings = profileOrSettings as ProviderSyncSettings
                val function11 = focusKeyOrCallback as Function1<Any?, Any?>
                // A null stored here fails the String cast.
                val query = extraFunctionOrQuery as String
                val function0 = libraryOrOnBack as Function0<Any?>
                val modifier = screenOrModifier as Modifier
                val model = targetOrViewModel as NativeSearchViewModel
                val composer = s as GapComposer
                extra as Int
                // The incoming flags are only type-checked and not forwarded; a fixed constant
                // passed through updateChangedFlags is given to NativeSearchScreen instead.
                val changedFlags = updateChangedFlags(1573377)
                NativeSearchScreen(
                    function3,
                    function1,
                    animationFocus,
                    syncSettings,
                    function11,
                    query,
                    function0,
                    modifier,
                    model,
                    composer,
                    changedFlags,
                )
            }
        }
}
