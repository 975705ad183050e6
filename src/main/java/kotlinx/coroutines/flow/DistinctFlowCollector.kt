/*
 * Routes each value sent to one shared collector class into one of nine numbered branches or a
 * fallback, chosen by classId: key-based de-duplication, a boolean check over a Transition,
 * decoding preferences into libraries, collections or watchlists, windowing a list around a
 * visible range, updating a Discover UI state, skip-while filtering, and emitting under another
 * coroutine context. The four untyped fields hold the objects each branch needs, and only classId
 * decides their types, so every branch casts them back. Two constructors fix the id (8 and 9); the
 * others take it from the caller.
 */
package kotlinx.coroutines.flow

import androidx.compose.animation.core.Transition
import androidx.compose.runtime.ProduceStateScopeImpl
import androidx.compose.runtime.State
import androidx.core.math.MathUtils
import androidx.datastore.preferences.core.MutablePreferences
import app.selvivia.androidtv.data.LibraryRepositoryImpl
import app.selvivia.androidtv.data.WatchlistRepositoryImpl
import app.selvivia.androidtv.domain.repository.CatalogContent
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.screens.discover.DiscoverUiState
import app.selvivia.androidtv.ui.screens.discover.DiscoverViewModel
import app.selvivia.androidtv.utils.filterItemsForMediaType
import kotlin.coroutines.CoroutineContext
import kotlin.isEnglishLocale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements
import okhttp3.Request

/**
 * Collector shared by several flows; [classId] selects what [emit] does with each value.
 */
class DistinctFlowCollector : FlowCollector<Any?> {
    @JvmField
    val classId: Int

    @JvmField
    val owner: Any?

    @JvmField
    val state: Any?

    @JvmField
    val downstream: Any?

    constructor(owner: Any?, state: Any?, downstream: Any?, classId: Int) {
        this.classId = classId
        this.owner = owner
        this.state = state
        this.downstream = downstream
    }

    /**
     * Sets classId 8 for the skip-while branch; values are tested with predicate until matched
     * becomes true.
     */
    constructor(matched: Ref.BooleanRef, collector: FlowCollector<*>, predicate: suspend (Any?) -> Boolean) {
        classId = 8
        owner = matched
        downstream = collector
        state = predicate
    }

    constructor(collector: FlowCollector<*>, owner: Any?, state: Any?, classId: Int) {
        this.classId = classId
        downstream = collector
        this.owner = owner
        this.state = state
    }

    /**
     * Sets classId 9, which reaches the else branch; threadContextElements is computed once here
     * rather than per value, and the lambda gives withContextUndispatched a suspend function that
     * forwards to the collector.
     */
    constructor(collector: FlowCollector<*>, context: CoroutineContext) {
        classId = 9
        owner = context
        state = threadContextElements(context)
        @Suppress("UNCHECKED_CAST")
        val emitRef: suspend (Any?) -> Unit = { (collector as FlowCollector<Any?>).emit(it) }
        downstream = emitRef
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (classId) {
            0 -> {
                // Drops values whose key is equivalent to the previous one
                val impl = owner as DistinctFlowImpl<Any?>
                val key = impl.keySelector(value)
                val previousKey = state as Ref.ObjectRef<Any?>
                val element = previousKey.element
                // NULL marks that no key has been seen yet, so the first value passes; after that
                // a value is dropped when areEquivalent(previous, key) is true, so keys 1, 1, 2
                // pass the first and third values.
                if (element === NULL || !impl.areEquivalent(element, key)) {
                    // The key is stored only when a value is passed on, so each comparison is
                    // against the last emitted key.
                    previousKey.element = key
                    (downstream as FlowCollector<Any?>).emit(value)
                }
            }
            1 -> {
                // A true value asks the condition, read from the State on every emit so its latest
                // lambda is used, about the transition's current and target states; a false value
                // gives false without calling it.
                val result = if (value as Boolean) {
                    val condition = (downstream as State<*>).value as (Any?, Any?) -> Boolean
                    val transition = state as Transition<Any?>
                    condition(transition.currentState, transition.targetState)
                } else {
                    false
                }
                (owner as ProduceStateScopeImpl<Boolean>).value = result
            }
            2 -> {
                val preferences = value as MutablePreferences
                // Maps each name in owner to its decoded library in list order; duplicate names
                // collapse into one entry.
                val libraries = (owner as List<String>).associateWith {
                    (state as LibraryRepositoryImpl).decodeLibrary(preferences, it)
                }
                (downstream as FlowCollector<Any?>).emit(libraries)
            }
            3 -> {
                val preferences = value as MutablePreferences
                // Unlike branch 2, decodes only the single key held in state.
                val library = (owner as LibraryRepositoryImpl).decodeLibrary(preferences, state as String)
                (downstream as FlowCollector<Any?>).emit(library)
            }
            4 -> {
                val preferences = value as MutablePreferences
                val collections = (owner as Request.Builder).decodeCollections(preferences, state as String)
                (downstream as FlowCollector<Any?>).emit(collections)
            }
            5 -> {
                val preferences = value as MutablePreferences
                val watchlists = (owner as WatchlistRepositoryImpl)
                    .decodeWatchlists(preferences, state as String)
                (downstream as FlowCollector<Any?>).emit(watchlists)
            }
            6 -> {
                // Passes on the items of the visible range plus 8 on each side
                val range = value as IntRange
                // An empty range or an empty item list gives no callback; range 3..5 over 10 items
                // gives start 0 and end 9, so all ten items go to the callback with the string in
                // downstream.
                if (!range.isEmpty()) {
                    val items = owner as List<Any?>
                    if (items.isNotEmpty()) {
                        val start = (range.first - 8).coerceAtLeast(0)
                        val end = (range.last + 8).coerceAtMost(items.lastIndex)
                        // A range past the list's end can put start after end, as range 20..22
                        // over 10 items gives start 12 and end 9; then nothing is passed.
                        if (start <= end) {
                            // toList copies the sublist view, so the callback gets its own list.
                            val window = items.subList(start, end + 1).toList()
                            (state as (List<Any?>, String) -> Any?)(window, downstream as String)
                        }
                    }
                }
            }
            7 -> {
                // Both paths below use the items filtered by the media type string held in owner.
                val list = filterItemsForMediaType(owner as String, (value as CatalogContent).items)
                val firstLoad = state as Ref.BooleanRef
                val model = downstream as DiscoverViewModel
                // After the first load only component 12, the item list, is replaced; every other
                // field of the current state is carried over.
                if (!firstLoad.element) {
                    val uiState = model._uiState
                    val current = uiState.value as DiscoverUiState
                    uiState.value = current.copy(
                        current.component1(), current.component2(), current.component3(),
                        current.component4(), current.component5(), current.component6(),
                        current.component7(), current.component8(), current.component9(),
                        current.component10(), current.component11(), list,
                        current.component13(), current.component14(), current.component15(),
                        current.component16(), current.component17(), current.component18(),
                        current.component19()
                    )
                } else {
                    // Clearing the flag first sends every later emission through the branch above.
                    firstLoad.element = false
                    val preview = list.firstOrNull() as MetaPreview?
                    val englishLocale = isEnglishLocale()
                    // On a non-English locale, a preview whose catalogEnriched is false goes
                    // through MathUtils.withoutLocalizableText before it becomes component 13.
                    val focusedPreview = if (preview != null && !englishLocale && !preview.catalogEnriched) {
                        MathUtils.withoutLocalizableText(preview)
                    } else {
                        preview
                    }
                    val uiState = model._uiState
                    val current = uiState.value as DiscoverUiState
                    // The first load also sets components 10 and 15 to false, component 11 to null
                    // and component 13 to the focused preview.
                    uiState.value = current.copy(
                        current.component1(), current.component2(), current.component3(),
                        current.component4(), current.component5(), current.component6(),
                        current.component7(), current.component8(), current.component9(),
                        false, null, list,
                        focusedPreview, current.component14(), false,
                        current.component16(), current.component17(), current.component18(),
                        current.component19()
                    )
                    // Runs after the state update and receives the unmodified preview, not
                    // focusedPreview; an empty list skips it.
                    if (preview != null) {
                        model.setFocusedItem(preview)
                    }
                }
            }
            8 -> {
                // Skips values while the predicate holds, then passes everything on
                val matched = owner as Ref.BooleanRef
                // Once a value has failed the predicate, later values go straight through without
                // calling it again.
                if (matched.element) {
                    (downstream as FlowCollector<Any?>).emit(value)
                } else if (!(state as suspend (Any?) -> Boolean)(value)) {
                    matched.element = true
                    (downstream as FlowCollector<Any?>).emit(value)
                }
            }
            else -> {
                // Handles classId 9 and any id not matched above: value is handed to the
                // downstream lambda in the context held in owner, with the elements computed at
                // construction.
                withContextUndispatched(
                    owner as CoroutineContext,
                    value,
                    state as Any,
                    downstream as suspend (Any?) -> Unit
                )
            }
        }
    }
}
