/*
 * Runs one of several flow operators chosen by classId, with receiver and arg cast to whatever
 * that branch needs, so a mismatched pair fails with ClassCastException when collection starts.
 * Each branch wraps the downstream collector and collects an upstream flow through it. No state is
 * shared between collections.
 */
package kotlinx.coroutines.flow

import androidx.compose.runtime.RecomposerJoin
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.data.WatchNextMapCollector
import coil.disk.LaunchCleanup
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.internal.ChannelFlowTransformLatest
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlin.jvm.internal.Ref

// One flow class serving several operators; classId picks which one runs.
class DispatchingFlow(
    val receiver: Any,
    val classId: Int,
    val arg: Any
) : Flow<Any?> {

    /**
     * Any classId other than 0 to 4 falls through to the last branch.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (classId) {
            0 -> {
                // dropWhile
                val ref = Ref.BooleanRef()
                // The BooleanRef is created per collect call, so each new collection starts with a
                // false flag.
                val operator = receiver as ChannelFlowTransformLatest<Any?, Any?>
                val predicate = arg as RecomposerJoin
                operator.collect(DropWhileCollector(ref, collector, predicate))
            }
            1 -> {
                val flow = receiver as Flow<Any?>
                val s = arg as String
                // Branches 1 and 2 build the same wrapper and differ only in the argument and the
                // integer tag.
                flow.collect(StartedLazilyCommand(collector, s, 4))
            }
            2 -> {
                val flow = receiver as Flow<Any?>
                val impl = arg as UserSettingsRepositoryImpl
                flow.collect(StartedLazilyCommand(collector, impl, 6))
            }
            3 -> {
                val flow = receiver as Flow<Any?>
                val list = arg as List<*>
                flow.collect(WatchNextMapCollector(collector, list, 1))
            }
            4 -> {
                // onStart: run the start action on a checked collector, then collect the upstream flow
                val context = currentCoroutineContext()
                // releaseIntercepted runs on both the failing and the normal path, and the failure
                // is rethrown after it.
                val collector2 = SafeCollector(collector, context)
                try {
                    (receiver as LaunchCleanup).invoke(collector2)
                } catch (throwable: Throwable) {
                    collector2.releaseIntercepted()
                    throw throwable
                }
                collector2.releaseIntercepted()
                val flow = arg as Flow<Any?>
                // The upstream flow gets the original collector, not the SafeCollector used by the
                // start action.
                flow.collect(collector)
            }
            else -> {
                // takeWhile: the collector aborts the upstream flow once the predicate fails
                val flow = receiver as Flow<Any?>
                val join = arg as RecomposerJoin
                val takeCollector = StartedLazilyCommand(join, 9, collector)
                try {
                    flow.collect(takeCollector)
                } catch (e: AbortFlowException) {
                    // Only an abort owned by this exact collector is swallowed, ending collection
                    // normally. An abort from a different collector, such as a nested operator,
                    // keeps propagating.
                    if (e.owner !== takeCollector) throw e
                }
            }
        }
    }
}
