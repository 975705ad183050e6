/*
 * Performs one of many unrelated reactions to collected values, chosen once by the integer kind
 * passed at construction. Each emit casts the incoming value and the two stored slots, captured
 * and receiver, to the types its kind expects, so slots of the wrong type fail with a
 * ClassCastException on the first value. Some kinds forward to a downstream FlowCollector held in
 * receiver, and some update state objects or launch work. Kinds 9 and above stop the upstream flow
 * by throwing AbortFlowException tagged with this collector. Kinds 0 and 5 hand off to the typed
 * emit overloads below.
 */
package kotlinx.coroutines.flow

import androidx.collection.MutableObjectList
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.text.LinkStateInteractionSourceObserver
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.datastore.preferences.core.MutablePreferences
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.AgeFilter
import app.selvivia.androidtv.domain.model.isUnrestricted
import app.selvivia.androidtv.playback.AttemptEvent
import app.selvivia.androidtv.playback.PlaybackFacade
import app.selvivia.androidtv.utils.AppLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.internal.NULL

/**
 * Shared collector whose behaviour is selected by [kind]; [captured] and [receiver]
 * hold the values each variant works on.
 */
@Suppress("UNCHECKED_CAST")
class StartedLazilyCommandCollector(
    @JvmField val captured: Any?,
    @JvmField val kind: Int,
    @JvmField val receiver: Any?,
) : FlowCollector<Any?> {

    /**
     * Builds the kind 8 variant: the ref becomes captured and holds the last forwarded value, and
     * the collector becomes receiver.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(impl: DistinctFlowImpl<*>, ref: Ref.ObjectRef<Any?>, collector: FlowCollector<*>) :
        this(ref, 8, collector)

    /**
     * Takes the same slots as the primary constructor with the collector argument moved first, so
     * it always lands in receiver.
     */
    constructor(collector: FlowCollector<*>, captured: Any?, kind: Int) :
        this(captured, kind, collector)

    override suspend fun emit(value: Any?) {
        when (kind) {
            // Count values may arrive as any Number subtype, so they are narrowed to Int before
            // the overload runs.
            0 -> emit((value as Number).toInt())
            1 -> {
                val interaction = value as Interaction
                val observer = receiver as LinkStateInteractionSourceObserver
                val interactions = captured as MutableObjectList<Interaction>
                // Each end event removes the start event it carries, so the list holds only
                // interactions still in progress. An end whose start was never added leaves the
                // list unchanged.
                when (interaction) {
                    is HoverInteraction.Enter, is FocusInteraction.Focus, is PressInteraction.Press ->
                        interactions.add(interaction)
                    is HoverInteraction.Exit -> interactions.remove(interaction.enter)
                    is FocusInteraction.Unfocus -> interactions.remove(interaction.focus)
                    is PressInteraction.Release -> interactions.remove(interaction.press)
                    is PressInteraction.Cancel -> interactions.remove(interaction.press)
                }
                // bit flags: 1 = focused, 2 = hovered, 4 = pressed
                var state = 0
                // The state is recomputed from the whole list every time. For example, an active
                // Focus plus an active Press give 1 or 4 = 5, and releasing the press drops it
                // back to 1.
                interactions.forEach { active ->
                    when (active) {
                        is HoverInteraction.Enter -> state = state or 2
                        is FocusInteraction.Focus -> state = state or 1
                        is PressInteraction.Press -> state = state or 4
                    }
                }
                observer.interactionState.intValue = state
            }
            2 -> {
                val target = value as Offset
                val animatable = captured as Animatable<Offset, AnimationVector2D>
                // Only a vertical move between two specified offsets is animated, for example from
                // (0,10) to (0,40). A horizontal-only change or an unspecified offset jumps
                // directly. The animation runs in a launched coroutine, so emit returns without
                // waiting, while snapTo suspends here.
                if (animatable.value.isSpecified && target.isSpecified && animatable.value.y != target.y) {
                    (receiver as CoroutineScope).launch { animatable.animateTo(target) }
                } else {
                    animatable.snapTo(target)
                }
            }
            3 -> {
                (captured as MutableState<Boolean>).value = true
                (receiver as MutableState<Boolean>).value = true
            }
            4 -> {
                // keeps addons that declare no resources or declare the requested one
                val downstream = receiver as FlowCollector<Any?>
                // An addon with an empty resources list counts as supporting every resource.
                val addons = (value as List<Addon>).filter { addon ->
                    addon.resources.isEmpty() || addon.resources.contains(captured as String)
                }
                downstream.emit(addons)
            }
            5 -> emit(value as Pair<*, *>)
            6 -> {
                val downstream = receiver as FlowCollector<Any?>
                val preferences = value as MutablePreferences
                val profiles = (captured as UserSettingsRepositoryImpl).decodeProfiles(preferences)
                downstream.emit(profiles)
            }
            7 -> {
                val event = value as AttemptEvent
                val facade = receiver as PlaybackFacade
                (captured as CoroutineScope).launch { facade.onAttemptEvent(event) }
            }
            8 -> {
                // forwards only values that differ from the previous one
                val previous = captured as Ref.ObjectRef<Any?>
                val last = previous.element
                // Values are compared with equals, so 1, 1, 2, 1 is forwarded as 1, 2, 1. The NULL
                // marker in the ref lets the first value always pass.
                if (last === NULL || last != value) {
                    previous.element = value
                    (receiver as FlowCollector<Any?>).emit(value)
                }
            }
            9 -> {
                // forwards values while the predicate holds, then aborts the flow
                if ((captured as suspend (Any?) -> Boolean)(value)) {
                    (receiver as FlowCollector<Any?>).emit(value)
                } else {
                    // This is thrown on the first value that fails the predicate, and that value
                    // itself is not forwarded.
                    throw AbortFlowException(this)
                }
            }
            else -> {
                // stores the first value matching the predicate and aborts the flow
                if ((captured as suspend (Any?) -> Boolean)(value)) {
                    (receiver as Ref.ObjectRef<Any?>).element = value
                    // The ref keeps only the first match, because the flow ends right after
                    // storing it.
                    throw AbortFlowException(this)
                }
            }
        }
    }

    /**
     * The BooleanRef latch makes START go out at most once per collector, so counts 0, 1, 0, 2
     * produce a single START. A count of zero or less never emits.
     */
    suspend fun emit(count: Int) {
        if (count > 0) {
            val started = captured as Ref.BooleanRef
            if (!started.element) {
                started.element = true
                (receiver as FlowCollector<SharingCommand>).emit(SharingCommand.START)
            }
        }
    }

    suspend fun emit(element: Pair<*, *>) {
        val cacheStore = (receiver as CatalogRepositoryImpl).cacheStore
        // The ref is updated before any check, so each later pair is compared with the one just
        // before it.
        val ref = captured as Ref.ObjectRef<Pair<*, *>?>
        val previous = ref.element
        ref.element = element
        val profileId = element.first as String
        val ageFilter = element.second as AgeFilter
        // On the first pair there is nothing to compare against, so previews are evicted only when
        // the starting filter is restricted.
        if (previous == null) {
            if (isUnrestricted(ageFilter)) {
                return
            }
            cacheStore.evictPreviewsForProfile(profileId)
            AppLog.w("CatalogRepository", "addon previews evicted for $profileId (startup, restricted filter)", null)
            return
        }
        val previousProfileId = previous.first as String
        val previousAgeFilter = previous.second as AgeFilter
        // evict only when the same profile's age filter was changed
        if (previousProfileId != profileId || previousAgeFilter == ageFilter) {
            return
        }
        cacheStore.evictPreviewsForProfile(profileId)
        AppLog.w("CatalogRepository", "addon previews evicted for $profileId (ageFilter edited)", null)
    }
}
