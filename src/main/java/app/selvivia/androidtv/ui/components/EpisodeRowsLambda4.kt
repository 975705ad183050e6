/*
 * Provides two kinds of composable content behind one Function2<Composer, Int, Unit>. Kind 0
 * stores every SeasonsRow argument, including the focus flag kept in slot7, and forwards them.
 * Kind 1 renders a FilterChipRow of media-type chips driven by a HubPosterRowsViewModel and its UI
 * state. Each constructor fills the slots in its own layout, and invoke casts them back for the
 * classId it set. In kind 1, the selected chip is found by matching the state's mediaTypeFilter
 * against fixed keys, the select handler is remembered against the view model, state, rows, scope
 * and list state, and a settings button appears only when a layout target exists.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.SelviViaAppLambda8
import app.selvivia.androidtv.ui.screens.PlayerScreenLambda21
import app.selvivia.androidtv.ui.screens.grid.GridScreenLambda14
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsUiState
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsViewModel
import kotlin.collections.emptyList
import kotlin.math.`getSettings$1`
import kotlinx.coroutines.CoroutineScope

// Composable content lambda for the seasons row (classId 0) or the media type filter chips (classId 1).
class EpisodeRowsLambda4 private constructor(private val classId: Int) : Function2<Composer, Int, Unit> {
    /**
     * The slots are untyped except slot7, a Boolean holding focusEnabled for kind 0 and
     * showTypeOptions for kind 1.
     */
    private var slot0: Any? = null
    private var slot1: Any? = null
    private var slot2: Any? = null
    private var slot3: Any? = null
    private var slot4: Any? = null
    private var slot5: Any? = null
    private var slot6: Any? = null
    private var slot7: Boolean = false
    private var slot8: Any? = null
    private var slot9: Any? = null
    private var slot10: Any? = null
    private var slot11: Any? = null

    /**
     * Kind 0 stores every SeasonsRow argument in parameter order. The flags argument is not
     * stored.
     */
    constructor(
        seasons: List<*>,
        selectedSeason: Int?,
        onSeasonChange: Function1<*, *>,
        onFocusChanged: Function1<*, *>,
        onFocusWithinChanged: Function1<*, *>,
        seasonsFocusRequester: FocusRequester,
        episodesFocusRequester: FocusRequester,
        focusEnabled: Boolean,
        episodes: List<*>,
        contentKey: String?,
        onBack: Function0<*>,
        rowFocusRequester: FocusRequester,
        flags: Int,
    ) : this(0) { slot0=seasons; slot1=selectedSeason; slot2=onSeasonChange; slot3=onFocusChanged; slot4=onFocusWithinChanged; slot5=seasonsFocusRequester; slot6=episodesFocusRequester; slot7=focusEnabled; slot8=episodes; slot9=contentKey; slot10=onBack; slot11=rowFocusRequester }

    /**
     * Kind 1 stores the chip row inputs. rows and selectionCounter are only used to build the
     * select handler.
     */
    constructor(
        showTypeOptions: Boolean,
        onKeyEvent: Function1<*, *>,
        layoutTarget: LayoutSettingsTarget?,
        viewModel: HubPosterRowsViewModel,
        uiState: MutableState<*>,
        rows: List<*>,
        scope: CoroutineScope,
        listState: LazyListState,
        chipFocusRequester: FocusRequester,
        settingsFocusRequester: FocusRequester,
        layoutSettingsVisible: MutableState<*>,
        selectionCounter: ParcelableSnapshotMutableIntState,
    ) : this(1) { slot7=showTypeOptions; slot2=onKeyEvent; slot8=layoutTarget; slot1=viewModel; slot3=uiState; slot0=rows; slot4=scope; slot11=listState; slot5=chipFocusRequester; slot6=settingsFocusRequester; slot9=layoutSettingsVisible; slot10=selectionCounter }

    /**
     * Any classId other than 0 takes the filter chip branch.
     */
    override fun invoke(composerArg: Composer, changed: Int) {
        when (classId) {
            0 -> {
                val composer = composerArg as GapComposer
                // The changed bits passed to SeasonsRow come from a constant, not from the
                // incoming changed value.
                val updateChangedFlags = Stack.updateChangedFlags(1769473)
                SeasonsRow(
                    slot0 as List<*>,
                    slot1 as Int?,
                    slot2 as Function1<*, *>,
                    slot3 as Function1<*, *>,
                    slot4 as Function1<*, *>,
                    slot5 as FocusRequester,
                    slot6 as FocusRequester,
                    slot7,
                    slot8 as List<*>,
                    slot9 as String?,
                    slot10 as Function0<*>,
                    slot11 as FocusRequester,
                    composer,
                    updateChangedFlags,
                )
            }
            else -> {
                val layoutTarget = slot8 as LayoutSettingsTarget?
                val viewModel = slot1 as HubPosterRowsViewModel
                val uiState = slot3 as MutableState<*>
                val scope = slot4 as CoroutineScope
                val listState = slot11 as LazyListState
                val layoutSettingsVisible = slot9 as MutableState<*>
                val selectionCounter = slot10 as ParcelableSnapshotMutableIntState
                val composer = composerArg as GapComposer
                // When shouldExecute is false, skipToGroupEnd keeps the previous chip row and none
                // of the remembering below runs.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Labels are resolved from string resources on each run, so they follow the
                    // current locale. The keys movie, series and mixed are what mediaTypeFilter is
                    // matched against.
                    val strings = arrayOf(
                        Pair("movie", stringResource(R.string.catalog_type_movies, composer)),
                        Pair("series", stringResource(R.string.catalog_type_series, composer)),
                        Pair("mixed", stringResource(R.string.catalog_type_all, composer))
                    )
                    val options = listOf(*strings)
                    // When showTypeOptions is false, no chips are shown, but selectedIndex is
                    // still computed from the full list. For example, a filter of series still
                    // gives index 1.
                    val typeOptions = if (slot7) options else emptyList()
                    // -1 when the current filter matches no option
                    val selectedIndex = options.indexOfFirst {
                        // uiState.value is cast to HubPosterRowsUiState on every comparison. A
                        // different state type would throw ClassCastException.
                        it.first == (uiState.value as HubPosterRowsUiState).mediaTypeFilter
                    }
                    // slot2 is cast unchecked to a key handler, and its result decides whether the
                    // key event is consumed. The row also gets 8 dp of bottom padding.
                    val modifier = Modifier.padding(bottom = 8.dp).onKeyEvent(slot2 as (KeyEvent) -> Boolean)
                    // These plain floats are wrapped in Dp when passed to FilterChipRow. The zero
                    // value is used for two of its arguments.
                    val chipMinWidth = 0.0f
                    val spacing = 4.0f
                    val top = 7.0f

                    // Without a layout target, both onSettingsClick and settingsIcon stay null, so
                    // FilterChipRow receives neither.
                    var onSettingsClick: Function0<*>? = null
                    val settingsIcon = if (layoutTarget != null) `getSettings$1`() else null
                    val policy = Composer.Empty
                    // Separate replace groups for the two cases keep the remembered click
                    // handler's slot apart from the no-target case.
                    if (layoutTarget != null) {
                        composer.startReplaceGroup(-68765330)
                        var settingsClickValue = composer.rememberedValue()
                        // Created once and never invalidated. It keeps the layoutSettingsVisible
                        // captured at first composition even if a new state object is passed
                        // later.
                        if (settingsClickValue === policy) {
                            settingsClickValue = PlayerScreenLambda21(layoutSettingsVisible, 27)
                            composer.updateRememberedValue(settingsClickValue)
                        }
                        onSettingsClick = settingsClickValue as Function0<*>
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-68675648)
                        composer.end(false)
                    }

                    val rows = slot0
                    // The select handler is rebuilt when any of these five inputs changes.
                    // selectionCounter is captured but not compared.
                    val selectInvalid = composer.changedInstance(viewModel) or composer.changed(uiState) or
                        composer.changed(rows) or composer.changedInstance(scope) or composer.changed(listState)
                    var selectValue = composer.rememberedValue()
                    if (selectInvalid || selectValue === policy) {
                        selectValue = SelviViaAppLambda8(viewModel, selectionCounter, rows, scope, uiState, listState, 5)
                        composer.updateRememberedValue(selectValue)
                    }
                    val onSelectType = selectValue as Function2<*, *, *>

                    var labelValue = composer.rememberedValue()
                    // The label function depends on no argument, so it is created once.
                    if (labelValue === policy) {
                        labelValue = GridScreenLambda14(24)
                        composer.updateRememberedValue(labelValue)
                    }
                    val typeLabel = labelValue as Function1<*, *>

                    // The many null, false and zero arguments leave those FilterChipRow options
                    // unset. The trailing integers are passed as they are.
                    FilterChipRow(
                        typeOptions,
                        selectedIndex,
                        onSelectType,
                        typeLabel,
                        modifier,
                        null,
                        null,
                        slot5 as FocusRequester,
                        null,
                        null,
                        null,
                        null,
                        false,
                        Dp(chipMinWidth),
                        Dp(chipMinWidth),
                        false,
                        true,
                        null,
                        0,
                        settingsIcon,
                        onSettingsClick,
                        slot6 as FocusRequester,
                        Dp(spacing),
                        Dp(top),
                        composer,
                        805309440,
                        920322048,
                        805306368,
                        54,
                        133201376,
                        0,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
