/*
 * Holds four unrelated one-argument callbacks, picked by classId, with four untyped slots and an
 * Int whose meaning changes by branch. Branch 0 handles a chosen MetaPreview: it saves the person
 * focus state in the SavedStateHandle, then routes by id form to a three-argument callback, either
 * directly or through a launched lookup. Branch 1 places column children: x comes from each
 * child's own cross-axis alignment or else the policy's, and y from a precomputed offsets array.
 * Branch 2 applies a sort choice to a state and the view model's person state, and the last branch
 * adds items to a lazy grid.
 */
package app.selvivia.androidtv.ui.screens.person

import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.foundation.layout.RowColumnParentData
import androidx.compose.foundation.lazy.grid.LazyGridIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable

import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.PersonFocusState
import app.selvivia.androidtv.ui.screens.board.BoardScreenLambda4
import app.selvivia.androidtv.ui.takeover.CastFocusBook
import app.selvivia.androidtv.ui.takeover.CastTakeoverContentItems4
import app.selvivia.androidtv.ui.takeover.TrackSettingsPaneItems2

import coil.`RealImageLoader$executeMain$result$1`
import coil.size.Dimension
import coil.util.ContinuationCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.selvivia.androidtv.domain.stremio.parseCtmdbId

// Several merged lambda bodies; classId selects which one runs.
class PersonScreenLambda1 : Function1<Any?, Any?> {
    /**
     * Takes 0 to 3; the two extra constructors always set 2 and 1.
     */
    val classId: Int
    val first: Any?
    val intArg: Int
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(intArg: Int, classId: Int, first: Any?, second: Any?, third: Any?, fourth: Any?) {
        this.classId = classId
        this.first = first
        this.intArg = intArg
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                val model = first as FocusStateViewModel
                val function = second as Function3<Any?, Any?, Any?, Any?>
                val scope = third as CoroutineScope
                val repository = fourth as MetaRepository
                val preview = p1 as MetaPreview
                val type = preview.type
                val id = preview.id
                // A preview without a type or an id is ignored, and no state is saved.
                if (type != null && id != null) {
                    val savedStateHandle = model.savedStateHandle
                    val index = intArg
                    // The key carries the index, so for index 3 the key is "person_focus_state:3";
                    // the state is stored before the callback runs.
                    savedStateHandle.set("person_focus_state:$index", model.getPersonLiveState(index).value)
                    // Ids that parseCtmdbId accepts go out as type "collection". Ids starting with
                    // "tt" keep the preview's own type. Any other id launches a coroutine on
                    // scope, so the callback runs later.
                    if (parseCtmdbId(id) != null) {
                        function.invoke("collection", id, preview)
                    } else if (id.startsWith("tt")) {
                        function.invoke(type, id, preview)
                    } else {
                        scope.launch(
                            block = `RealImageLoader$executeMain$result$1`(repository, type, id, function, preview,
                                null, 23) as suspend CoroutineScope.() -> Unit
                        )
                    }
                }
                return Unit
            }
            1 -> {
                val placeables = first as Array<Placeable?>
                val policy = second as ColumnMeasurePolicy
                val scope = third as MeasureScope
                val offsets = fourth as IntArray
                val placementScope = p1 as Placeable.PlacementScope
                var i = 0
                // i walks offsets in step with placeables, so offsets must be at least as long as
                // the array.
                for (item in placeables) {
                    val next = i + 1
                    // Every slot must already hold a measured placeable; a null slot throws here.
                    val placeable = item!!
                    val parentData = placeable.parentData
                    val data = if (parentData is RowColumnParentData) parentData else null
                    val layoutDirection = scope.layoutDirection
                    val crossAxisAlignment = data?.crossAxisAlignment
                    val size = intArg
                    with(placementScope) {
                        // A child's own alignment wins over the policy's. Example: centred, width
                        // 40 in size 100, gives x = 30; y is always offsets[i].
                        placeable.place(
                            if (crossAxisAlignment != null) crossAxisAlignment.align(size, placeable.width, layoutDirection)
                            else policy.horizontalAlignment.align(placeable.width, size, layoutDirection),
                            offsets[i]
                        )
                    }
                    i = next
                }
                return Unit
            }
            2 -> {
                val list = second as List<*>
                val model = first as FocusStateViewModel
                val function = third as Function0<*>
                val state = fourth as MutableState<Any?>
                // p1 indexes the option list; an index out of range throws.
                val sortOrder = list[p1 as Int] as String
                state.value = sortOrder
                val personLiveState = model.getPersonLiveState(intArg) as MutableStateFlow<PersonFocusState>
                val value = personLiveState.value
                val posterIndex = value.posterIndex
                // Only the sort order changes and posterIndex is kept, so ("A", 7) with choice "B"
                // becomes ("B", 7).
                personLiveState.value = PersonFocusState(sortOrder, posterIndex)
                // Runs after both states hold the new order.
                function.invoke()
            }
            else -> {
                val list = first as List<*>
                val list1 = second as List<*>
                val function = third as Function1<*, *>
                val book = fourth as CastFocusBook
                val content = p1 as LazyGridIntervalContent
                val boardLambda = BoardScreenLambda4(23, 0.toByte())
                // One grid item is added per element of the first list; the helper objects and the
                // composable content all get that list.
                val size = list.size
                val callback = ContinuationCallback(boardLambda, 11, list)
                val settingsItems = TrackSettingsPaneItems2(5, list)
                val castItems = CastTakeoverContentItems4(list, intArg, list1, list, function, book)
                content.`items$1`(size, callback, settingsItems, ComposableLambdaImpl(-1942245546, true, castItems))
            }
        }
        return Unit
    }

    /**
     * Branch 2 constructor; list holds the sort options that p1 indexes.
     */
    constructor(list: List<*>, model: FocusStateViewModel, intArg: Int, function: Function0<*>, state: MutableState<*>) {
        classId = 2
        second = list
        first = model
        this.intArg = intArg
        third = function
        fourth = state
    }

    /**
     * Branch 1 constructor; intArg is the cross-axis size each child is aligned within.
     */
    constructor(placeables: Array<Placeable?>, policy: ColumnMeasurePolicy, intArg: Int, scope: MeasureScope, offsets: IntArray) {
        classId = 1
        first = placeables
        second = policy
        this.intArg = intArg
        third = scope
        fourth = offsets
    }
}
