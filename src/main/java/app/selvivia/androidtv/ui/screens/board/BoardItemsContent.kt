/*
 * Builds the LazyColumn content for the board: invoke adds every board row through one items call.
 * The key lambda is built around a BoardScreenFunctions of arity 0, which reads a BoardRow's
 * rowId. The content type is a SeasonRowsItems over the same rows. Each row is drawn by a
 * BoardRowsItemContent that gets all of this class's values. The class keeps no state of its own;
 * it only forwards what its constructor captured, so each call to invoke makes these helpers again
 * from the same fields.
 */
package app.selvivia.androidtv.ui.screens.board

import android.content.Context
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.components.SeasonRowsItems
import app.selvivia.androidtv.ui.screens.hub.BoardEnvelope
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

/** Fills the board's LazyColumn with one item per board row. */
class BoardItemsContent(
    private val rows: List<BoardRow>,
    private val extraRows: List<*>,
    private val profile: Profile?,
    private val libraryViewModel: LibraryViewModel,
    private val focusRequester: FocusRequester,
    private val settingsViewModel: SettingsViewModel,
    private val watchedState: State<*>,
    private val boardViewModel: BoardViewModel,
    private val focusKey: HubFocusKey,
    private val focusStateViewModel: FocusStateViewModel,
    private val selectedIndex: Int?,
    private val envelope: BoardEnvelope?,
    private val onSelect: Function1<*, *>,
    private val onAction: Function3<*, *, *, *>,
    private val isLoading: Boolean,
    private val query: String?,
    private val onBack: Function3<*, *, *, *>,
    private val counter: ParcelableSnapshotMutableIntState,
    private val stateA: State<*>,
    private val stateB: State<*>,
    private val stateC: State<*>,
    private val stateD: State<*>,
    private val stateE: State<*>,
    private val stateF: State<*>,
    private val stateG: State<*>,
    private val stateH: State<*>,
    private val stateI: MutableState<*>,
    private val stateJ: State<*>,
    private val stateK: State<*>,
    private val scrollIndex: ParcelableSnapshotMutableIntState,
    private val labels: Map<*, *>,
    private val context: Context,
    private val actions: WatchlistActions,
    private val selection: MutableState<*>,
) : Function1<LazyListIntervalContent, Unit> {

    /**
     * Adding all rows in one items call makes them a single interval, so the item indices run from
     * 0 to rows.size - 1.
     */
    override fun invoke(LazyColumn: LazyListIntervalContent) {
        // The count comes from the same rows list that the key, the content type and the item
        // content read, so any index below size is valid in all three.
        val size = rows.size
        // With arity 0, invoke casts its second argument to BoardRow and returns that row's rowId.
        val keyProvider = BoardScreenFunctions(0, 0)
        val keyContent = `Latch$await$2$2`(keyProvider, 23, rows)
        // By its position in the items call below, this value is the content type lambda, not a
        // key.
        val keyFunction = SeasonRowsItems(19, rows)
        // Every constructor value is passed by position in declaration order, so this list must
        // match BoardRowsItemContent's parameter list exactly.
        val itemContent = BoardRowsItemContent(
            rows, extraRows, profile, libraryViewModel, focusRequester, settingsViewModel, watchedState,
            boardViewModel, focusKey, focusStateViewModel, selectedIndex, envelope, onSelect, onAction,
            isLoading, query, onBack, counter, stateA, stateB, stateC, stateD, stateE, stateF, stateG,
            stateH, stateI, stateJ, stateK, scrollIndex, labels, context, actions, selection
        )
        // The items arguments are, in order, the count, the key lambda, the content type lambda
        // and the composable content for each index; Compose needs the keys to differ across the
        // whole list.
        LazyColumn.items(
            size,
            keyContent,
            keyFunction,
            ComposableLambdaImpl(2039820996, true, itemContent)
        )
    }
}
