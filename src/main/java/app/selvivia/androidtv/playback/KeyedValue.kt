package app.selvivia.androidtv.playback

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * StateFlow holding the latest (key, value) pair. A value is only returned for the key it was
 * set with; any other key gets the default.
 */
class KeyedValue<K, V>(private val default: V) {
    /**
     * Holds one pair only: setting a new key drops the previous key's value. Null means nothing
     * set yet.
     */
    private val slot = MutableStateFlow<Pair<K, V>?>(null)

    private val updates: StateFlow<Pair<K, V>?> = slot.asStateFlow()

    /** The value set for [key], or [default] if nothing has been set for it. */
    operator fun get(key: K): V = slot.value?.takeIf { it.first == key }?.second ?: default

    operator fun set(
        key: K,
        value: V
    ) {
        // StateFlow skips equal pairs, so repeating an identical set emits nothing. A stored null
        // reads back as default.
        slot.value = key to value
    }

    /**
     * Emits the value for the latest key, re-resolving on every update and on every change of
     * the key flow.
     */
    fun observe(epgKeys: Flow<K>): Flow<V> =
        combine(updates, epgKeys) { _, key -> get(key) }.distinctUntilChanged()
}
