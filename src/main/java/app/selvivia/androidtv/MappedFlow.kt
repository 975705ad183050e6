/*
 * Collecting this flow hands each upstream value to a MappedFlowCollector whose id comes from
 * classId.
 */
package app.selvivia.androidtv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedFlow(
    private val upstream: Flow<*>,
    private val classId: Int
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // classId에 따라 업스트림 값을 변환할 수집기 종류를 고른다
        val collectorId = when (classId) {
            0 -> 0
            in 1..27 -> classId + 1
            else -> 29
        }
        upstream.collect(MappedFlowCollector(collector, collectorId))
    }
}
