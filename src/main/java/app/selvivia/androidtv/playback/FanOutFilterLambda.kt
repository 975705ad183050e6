/*
 * A suspend callback over (url, allowed) that, when allowed is true, adds the url to a shared
 * allowed set and rebuilds a filtered list that keeps only allowed entries, in their source order.
 * Variant 0 publishes that list as the audio tracks of the resolver session's launch state and of
 * the player _state. Any other variant writes it as directStreams into the details UI state, but
 * only while that state's streams target still matches. invoke makes a new instance per call and
 * returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.selvivia.androidtv.playback

import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.StreamsTarget
import java.util.ArrayList
import java.util.LinkedHashSet
import kotlin.Result
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

/**
 * columnUrls, addonUrls and owner are untyped and get cast differently per variant, so their
 * meaning depends on variant.
 */
class FanOutFilterLambda(
    private val allowedUrls: LinkedHashSet<String>,
    private val columnUrls: Any?,
    private val addonUrls: Any?,
    private val owner: Any?,
    completion: Continuation<Any?>?,
    private val variant: Int
) : SuspendLambda(3, completion), (String, Boolean, Continuation<Any?>) -> Any? {

    var url: String? = null
    var allowed: Boolean = false

    override fun invoke(url: String, allowed: Boolean, completion: Continuation<Any?>): Any? {
        val instance = FanOutFilterLambda(allowedUrls, columnUrls, addonUrls, owner, completion, variant)
        instance.url = url
        instance.allowed = allowed
        instance.invokeSuspend(Result.success(Unit))
        return Unit
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (variant) {
            0 -> {
                val urls = columnUrls as Ref.ObjectRef<Any?>
                val url = url
                val allowed = allowed
                result.getOrThrow()
                if (allowed) {
                    // The set only grows. With kept [a, b, c] and allowed {c}, an arriving a gives
                    // [a, c].
                    allowedUrls.add(url!!)
                    val kept = addonUrls as ArrayList<String>
                    val newKept = ArrayList<String>()
                    for (u in kept) {
                        if (u in allowedUrls) newKept.add(u)
                    }
                    // The ref is written rather than returned, so whoever holds it sees the latest
                    // filtered list.
                    urls.element = newKept
                    val session = (owner as StreamResolver).session
                    val newState = session.launchState.copy(
                        audioTracks = urls.element as List<String>
                    )
                    // The player state and the session get the same copy, so the two stay in step.
                    _state = newState
                    session.launchState = newState
                }
                return Unit
            }
            else -> {
                val url = url
                val allowed = allowed
                result.getOrThrow()
                if (allowed) {
                    allowedUrls.add(url!!)
                    val kept = columnUrls as List<String>
                    val newKept = ArrayList<String>()
                    for (u in kept) {
                        if (u in allowedUrls) newKept.add(u)
                    }
                    val viewModel = addonUrls as DetailsViewModel
                    val target = owner as StreamsTarget
                    viewModel._uiState.update { state ->
                        val streams = state.streams
                        // If the streams now belong to another target, the state is left as is, so
                        // a late callback cannot overwrite another target's streams.
                        if (streams != null && streams.target == target) {
                            state.copy(
                                streams = streams.copy(directStreams = newKept)
                            )
                        } else {
                            state
                        }
                    }
                }
                return Unit
            }
        }
    }
}
