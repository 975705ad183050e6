/*
 * A single FlowCollector class serves several unrelated flows. The kind fixed at construction
 * decides what emit does with each value, so the target and the values must have the types that
 * branch casts to, or emit throws ClassCastException. Kind 0 copies a string into a MutableState,
 * and kind 1 starts stylus handwriting on API 34 and up. Kind 2 sets an animation scale factor,
 * and kind 3 makes a DataStoreImpl read its data while its cache is not yet Final. Kind 4 keeps a
 * collection's saved flag in step with a list. Any other kind captures the first value and ends
 * the collection.
 */
package app.selvivia.androidtv

import android.os.Build
import android.view.View

import androidx.compose.foundation.text.input.internal.Api34StartStylusHandwriting
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.MotionDurationScaleImpl
import androidx.compose.ui.platform.WeakCache
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.core.Final

import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.ui.screens.collection.CollectionUiState
import app.selvivia.androidtv.ui.screens.collection.CollectionViewModel

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

// Shared collector; `kind` selects which target the emitted value is applied to.
@Suppress("UNCHECKED_CAST")
class OnCreateCollector(
    private val target: Any?,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                (target as MutableState<String?>).value = value as String?
            }
            1 -> {
                val cache = target as WeakCache
                // Below API 34 the emission is ignored.
                if (Build.VERSION.SDK_INT >= 34) {
                    Api34StartStylusHandwriting.startStylusHandwriting(cache.imm, cache.values as View)
                }
            }
            2 -> {
                (target as MotionDurationScaleImpl).scaleFactor = (value as Number).toFloat()
            }
            3 -> {
                val impl = target as DataStoreImpl<*>
                // Once the cache state is Final, no read is started.
                if (impl.inMemoryCache.currentState !is Final) {
                    // Returns at once if the read finishes synchronously; otherwise it suspends
                    // until the read resumes the continuation.
                    suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                        DataStoreImpl.`_access$readDataAndUpdateCache`(impl, true, continuation)
                    }
                }
            }
            4 -> {
                val list = value as List<SavedCollection>
                val model = target as CollectionViewModel
                val collectionTmdbId = (model._uiState.value as CollectionUiState).collectionTmdbId
                // With no collection id in the state, the list is not checked.
                if (collectionTmdbId != null) {
                    val saved = list.any { it.collectionTmdbId == collectionTmdbId }
                    val uiState = model._uiState
                    // State is written only when the flag changes: for id 10 and a list containing
                    // id 10, isSaved goes from false to true, and a repeated identical list writes
                    // nothing.
                    if ((uiState.value as CollectionUiState).isSaved != saved) {
                        uiState.value = (uiState.value as CollectionUiState).copy(isSaved = saved)
                    }
                }
            }
            else -> {
                (target as Ref.ObjectRef<Any?>).element = value
                // Throwing ends the collection after the first value, so the caller reads the
                // result from the ref.
                throw AbortFlowException(this)
            }
        }
    }
}
