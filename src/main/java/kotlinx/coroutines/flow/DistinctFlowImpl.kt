/*
 * Drops each value whose key is equivalent to the last emitted key, using the default selector and
 * equivalence.
 */
package kotlinx.coroutines.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.internal.NULL

class DistinctFlowImpl<T>(
    @JvmField val upstream: Flow<T>
) : Flow<T> {
    @JvmField
    val keySelector: (T) -> Any? = defaultKeySelector

    @JvmField
    val areEquivalent: (Any?, Any?) -> Boolean = defaultAreEquivalent

    override suspend fun collect(collector: FlowCollector<T>) {
        // A fresh holder per collect restarts comparison for each collection.
        val previousKey = Ref.ObjectRef<Any?>()
        previousKey.element = NULL
        upstream.collect(DistinctFlowCollector(this, previousKey, collector, 0))
    }
}
