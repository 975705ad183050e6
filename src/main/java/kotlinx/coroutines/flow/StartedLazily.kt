package kotlinx.coroutines.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.internal.SubscriptionCountStateFlow

/**
 * Sharing strategy: kind 0 starts on the first subscriber ("Lazily"),
 * any other kind starts immediately ("Eagerly").
 */
class StartedLazily(@JvmField val kind: Int) : SharingStarted {
    /**
     * Kind 0 never emits STOP, so once started the upstream keeps running after subscribers leave.
     */
    override fun command(flow: SubscriptionCountStateFlow): Flow<SharingCommand> =
        when (kind) {
            // Each collection gets a fresh BooleanRef, so every command flow emits START at most
            // once.
            0 -> SafeFlow<SharingCommand> {
                // emits START once, as soon as the subscription count becomes positive
                flow.collect(StartedLazilyCommandCollector(Ref.BooleanRef(), 0, this))
            }
            else -> SafeFlow(1, SharingCommand.START)
        }

    override fun toString(): String =
        when (kind) {
            0 -> "SharingStarted.Lazily"
            else -> "SharingStarted.Eagerly"
        }
}
