/*
 * One single-argument callback covers two different uses. Variant 0 takes an entered profile key
 * and starts an import in a coroutine. Variant 1 takes a lazy list scope and registers one item
 * for each entry in items. A shared private constructor stores the arguments of both variants in
 * generic slots, and invoke casts them back according to classId. The scope, the single state and
 * the callback fields hold different objects in the two variants.
 */
package app.selvivia.androidtv.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.screens.board.BoardScreenLambda4
import app.selvivia.androidtv.ui.takeover.SubtitleFocusBook
import app.selvivia.androidtv.ui.takeover.SubtitleTakeoverContentItems
import app.selvivia.androidtv.ui.takeover.TrackSettingsPaneItems

import coil.util.ContinuationCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import okio.internal.EocdRecord

import kotlin.enums.EnumEntries
import kotlin.enums.EnumEntriesList

// Variant 0 starts a profile import for the entered key, variant 1 fills a lazy column with items.
class ProfilesScreenLambda8 private constructor(
    private val classId: Int,
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val errorOrItems: Any?,
    private val fetchOrMap: Any?,
    private val commitOrFocusBook: Any?,
    private val stepOrEntries: Any?,
    private val pinErrorOrList: Any?,
    private val pendingOrRecord: Any?,
    private val pinProfileOrList: Any?,
    private val callback: Function1<*, *>,
    private val onBackOrMap: Any?,
    private val avatarOrList: Any?,
    private val textOrRequester: Any?,
    private val contextOrRequester: Any?
) : (Any?) -> Unit {

    /**
     * Builds variant 1. The lists, maps, entries, record, focus book and focus requesters are
     * placed in the slots that the variant-1 branch of invoke reads, and all of them are forwarded
     * to SubtitleTakeoverContentItems.
     */
    constructor(
        items: List<*>,
        entries: EnumEntriesList<*>,
        options: List<*>,
        record: EocdRecord,
        callback: Function1<*, *>,
        scope: CoroutineScope,
        firstList: ArrayList<*>,
        secondList: ArrayList<*>,
        firstMap: Map<*, *>,
        focusBook: SubtitleFocusBook,
        state: MutableState<Any?>,
        secondMap: Map<*, *>,
        firstRequester: FocusRequester,
        secondRequester: FocusRequester
    ) : this(
        1,
        scope,
        state,
        items,
        firstMap,
        focusBook,
        entries,
        options,
        record,
        firstList,
        callback,
        secondMap,
        secondList,
        firstRequester,
        secondRequester
    )

    /**
     * Builds variant 0. importLoading goes into state, onSelectProfile into callback, and the
     * other import states and handlers fill the generic slots in the order that importProfile
     * expects them.
     */
    constructor(
        scope: CoroutineScope,
        importLoading: MutableState<Any?>,
        importError: MutableState<Any?>,
        onFetchImport: Function2<*, *, *>,
        onCommitImport: Function2<*, *, *>,
        addProfileStep: MutableState<Any?>,
        pinError: MutableState<Any?>,
        pendingImport: MutableState<Any?>,
        profilePendingPin: MutableState<Any?>,
        onSelectProfile: Function1<*, *>,
        onBack: Function0<*>,
        newProfileForAvatarSetup: MutableState<Any?>,
        importFailedText: String,
        context: Context
    ) : this(
        0,
        scope,
        importLoading,
        importError,
        onFetchImport,
        onCommitImport,
        addProfileStep,
        pinError,
        pendingImport,
        profilePendingPin,
        onSelectProfile,
        onBack,
        newProfileForAvatarSetup,
        importFailedText,
        context
    )

    /**
     * input is a profile key String for variant 0 and a LazyListIntervalContent for variant 1; any
     * other type fails the cast.
     */
    override fun invoke(input: Any?) {
        when (classId) {
            0x0 -> {
                // These casts reverse the variant-0 constructor's layout. The fetch and commit
                // handlers are cast to suspend function types before being passed to
                // importProfile.
                val importError = errorOrItems as MutableState<String?>
                val onFetchImport = fetchOrMap as suspend (String) -> Result<Profile>
                val onCommitImport = commitOrFocusBook as suspend (Profile) -> Any?
                val addProfileStep = stepOrEntries as MutableState<Any?>
                val pinError = pinErrorOrList as MutableState<String?>
                val pendingImport = pendingOrRecord as MutableState<Profile?>
                val profilePendingPin = pinProfileOrList as MutableState<Profile?>
                val onBack = onBackOrMap as () -> Any?
                val newProfileForAvatarSetup = avatarOrList as MutableState<Profile?>
                val importFailedText = textOrRequester as String
                val context = contextOrRequester as Context
                val onSelectProfile = callback as (String) -> Any?
                val importLoading = state as MutableState<Boolean>
                val profileKey = input as String
                // The loading flag is set and the old error cleared synchronously, before the
                // coroutine starts. importProfile sets loading back to false when it finishes.
                importLoading.value = true
                importError.value = null
                // Each call launches its own import, so submitting twice runs two imports that
                // write to the same states.
                scope.launch {
                    importProfile(
                        onFetchImport,
                        profileKey,
                        onCommitImport,
                        importLoading,
                        addProfileStep,
                        importError,
                        pinError,
                        pendingImport,
                        profilePendingPin,
                        onSelectProfile,
                        onBack,
                        newProfileForAvatarSetup,
                        importFailedText,
                        context
                    )
                }
            }
            else -> {
                // These casts reverse the variant-1 constructor's layout; entries is read back as
                // EnumEntries.
                val items = errorOrItems as List<*>
                val entries = stepOrEntries as EnumEntries<*>
                val options = pinErrorOrList as List<*>
                val record = pendingOrRecord as EocdRecord
                val firstList = pinProfileOrList as ArrayList<*>
                val secondList = avatarOrList as ArrayList<*>
                val firstMap = fetchOrMap as Map<*, *>
                val focusBook = commitOrFocusBook as SubtitleFocusBook
                val secondMap = onBackOrMap as Map<*, *>
                val firstRequester = textOrRequester as FocusRequester
                val secondRequester = contextOrRequester as FocusRequester
                val content = input as LazyListIntervalContent
                // The key factory and the contentType provider are both built from items, so keys
                // and content types follow the same index as the item content.
                val keyFactory = BoardScreenLambda4(29, 0.toByte())
                // The item count is taken from items at this moment, so one row is registered for
                // each element, and none when the list is empty.
                val size = items.size
                val key = ContinuationCallback(keyFactory, 20, items)
                val contentType = TrackSettingsPaneItems(12, items)
                // Every captured value is passed to SubtitleTakeoverContentItems, which draws the
                // row for each index.
                val itemContent = SubtitleTakeoverContentItems(
                    items,
                    entries,
                    options,
                    record,
                    callback,
                    scope,
                    firstList,
                    secondList,
                    firstMap,
                    focusBook,
                    state,
                    secondMap,
                    firstRequester,
                    secondRequester
                )
                // items registers size entries on the lazy list, each with a key, a content type
                // and the wrapped item content.
                content.items(size, key, contentType, ComposableLambdaImpl(2039820996, true, itemContent))
            }
        }
    }
}
