/*
 * Runs many separate suspend bodies through one coroutine class: image loading for a painter,
 * profile-settings writes, delayed selections and meta fetches, search dispatch, a settings sync
 * and several flow-forwarding steps. invoke calls create to make a fresh instance holding the
 * captured self and request, then starts invokeSuspend with a Unit result. invokeSuspend branches
 * on classId and then on label. Before each suspending call it stores the next label, so a resume
 * enters the branch that handles that call's result. self also carries values across suspensions
 * for some ids, such as the profile in id 18 and the painter in id 20. Id 20 loads its image by
 * nesting an id-0 instance on the main dispatcher.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coil

import android.graphics.drawable.Drawable
import androidx.compose.foundation.`BorderKt$$ExternalSyntheticLambda1`
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Stack
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.core.math.MathUtils
import androidx.core.os.BundleKt
import androidx.datastore.core.`DataStoreImpl$data$1$3`
import androidx.startup.StartupException
import androidx.tv.material3.`IconKt$$ExternalSyntheticLambda1`
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.`CwEnrichmentStore$get$3`
import app.selvivia.androidtv.data.SyncResult
import app.selvivia.androidtv.data.UserSettingsRepositoryImplKt
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.AudioOutputMode
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.`AppLocale$applyChanges$2`
import app.selvivia.androidtv.ui.components.`PosterRowKt$$ExternalSyntheticLambda0`
import app.selvivia.androidtv.ui.screens.discover.CatalogOption
import app.selvivia.androidtv.ui.screens.discover.`DiscoverScreenKt$$ExternalSyntheticLambda4`
import app.selvivia.androidtv.ui.screens.discover.DiscoverViewModel
import app.selvivia.androidtv.ui.screens.discover.`DiscoverViewModel$1$1`
import app.selvivia.androidtv.ui.screens.discover.MediaTypeOption
import app.selvivia.androidtv.ui.screens.grid.`GridScreenKt$$ExternalSyntheticLambda7`
import app.selvivia.androidtv.ui.screens.grid.GridScreenViewModel
import app.selvivia.androidtv.ui.screens.grid.`GridScreenViewModel$1$1`
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsViewModel
import app.selvivia.androidtv.ui.screens.search.NativeSearchUiState
import app.selvivia.androidtv.ui.screens.search.NativeSearchViewModel
import app.selvivia.androidtv.ui.screens.search.SearchViewModel
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.utils.AppLog
import coil.compose.AsyncImagePainter
import coil.compose.`AsyncImagePainter$updateRequest$2$1`
import coil.disk.`DiskLruCache$$ExternalSyntheticLambda0`
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.request.SuccessResult
import coil.size.Precision
import coil.size.Scale
import com.caverock.androidsvg.`SVG$Unit$EnumUnboxingLocalUtility`
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.JobKt
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.FlowKt
import kotlinx.coroutines.flow.`StartedLazily$command$1$1`
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperator
import kotlinx.coroutines.flow.internal.SubscriptionCountStateFlow

// Several suspend lambdas merged into one class; classId selects which body runs.
class RealImageLoaderExecute3 private constructor(
    @JvmField val classId: Int,
    @JvmField var label: Int,
    @JvmField var self: Any?,
    @JvmField val request: Any?,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * Only id 16 uses this constructor. There label is not a resume step but the integer written
     * into intState, and the body never suspends, so label is never overwritten. For example,
     * label 3 with a state holding true leaves intState at 3.
     */
    constructor(
        label: Int,
        state: MutableState<*>,
        intState: ParcelableSnapshotMutableIntState,
        continuation: Continuation<Any?>?
    ) : this(16, label, state, intState, continuation)

    /**
     * Starts at label 0 with both captured values. create uses it for ids that ignore the invoke
     * argument, and id 20 uses it to build the nested id-0 loader call.
     */
    constructor(self: Any?, request: Any?, continuation: Continuation<Any?>?, classId: Int) :
        this(classId, 0, self, request, continuation)

    /**
     * self starts null. create then fills it with the invoke argument for ids that take one, while
     * id 18 keeps it null until it stores the loaded profile there.
     */
    constructor(request: Any?, continuation: Continuation<Any?>?, classId: Int) :
        this(classId, 0, null, request, continuation)

    /**
     * obj is the result the awaited call resumed with, and obj.getOrThrow() rethrows any exception
     * that call failed with. A label that no branch handles means the continuation was resumed
     * without being started, which is why each branch ends with the IllegalStateException.
     */
    public override fun invokeSuspend(obj: Result<Any?>): Any? {
        when (this.classId) {
            0 -> {
                val value: Any?
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        val loader = self as RealImageLoader
                        val imageRequest = request as ImageRequest
                        label = 1
                        // If executeMain returns without suspending, its value goes straight back
                        // to the caller. If it suspends, the resume lands in branch 1, which
                        // returns the loaded result unchanged. Id 20 runs this body with
                        // Dispatchers.Main.immediate.
                        value = RealImageLoader.`access$executeMain`(loader, imageRequest, 1, this)
                    }
                    1 -> value = obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return value
            }
            1 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        // self holds the list of items and request holds the view model whose
                        // repository and callback are used.
                        val list = self as ArrayList<*>
                        val model = request as DiscoverViewModel
                        val metaRepository = model.metaRepository
                        val onResolved = `DiscoverScreenKt$$ExternalSyntheticLambda4`(model, 6)
                        label = 1
                        // resolveWindowMeta gets the list, the meta repository and a callback
                        // built around the same view model. The body ends only when that call
                        // ends, and it returns Unit whatever the call produced.
                        if (BundleKt.resolveWindowMeta(list, metaRepository, onResolved, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            2 -> {
                val model = self as DiscoverViewModel
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        label = 1
                        // If the job is cancelled during the 100 ms wait, delay throws, so
                        // selectCatalog never runs and pendingCatalog keeps its value.
                        if (JobKt.delay(100L, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                model.selectCatalog(request as CatalogOption)
                // Cleared only after the selection has been applied.
                model.pendingCatalog = null
                return Unit
            }
            3 -> {
                val model = self as DiscoverViewModel
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        label = 1
                        // Same 100 ms wait as id 2, for a genre: selectGenre runs and pendingGenre
                        // is cleared only once the wait completes.
                        if (JobKt.delay(100L, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                model.selectGenre(request as String)
                model.pendingGenre = null
                return Unit
            }
            4 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        val flow = self as Flow<Any?>
                        val collector = `DiscoverViewModel$1$1`(request as DiscoverViewModel, 1)
                        label = 1
                        // Collection lasts until the flow completes or the job is cancelled. Each
                        // value goes to the collector built around the DiscoverViewModel.
                        if (flow.collect(collector, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            5 -> {
                // Steps: 0 reads the first active profile, 1 resumes with it, 2 resumes after the
                // settings update, and 3 resumes after the dirty flag is set. Steps 0 and 1 share
                // the code that follows the profile read.
                val userSettingsRepository = (self as DiscoverViewModel).userSettingsRepository
                when (label) {
                    0, 1 -> {
                        val profileValue: Any?
                        if (label == 0) {
                            obj.getOrThrow()
                            val activeProfile = userSettingsRepository.activeProfile
                            label = 1
                            profileValue = FlowKt.first(activeProfile, this)
                            if (profileValue === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } else {
                            profileValue = obj.getOrThrow()
                        }
                        // A null profile, or a profile without an id, ends the body with no write
                        // and without marking settings dirty.
                        val profile = profileValue as Profile? ?: return Unit
                        val id = profile.id ?: return Unit
                        val option = request as MediaTypeOption
                        // The update object wraps the chosen media type option and is passed to
                        // updateProfileSettings for this profile id.
                        val update = `DiskLruCache$$ExternalSyntheticLambda0`(10, option)
                        label = 2
                        if (userSettingsRepository.updateProfileSettings(id, update, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    2 -> obj.getOrThrow()
                    3 -> {
                        obj.getOrThrow()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Settings are marked dirty only after the update finishes. If the update throws,
                // the exception comes back on resume at label 2 and the flag is never set.
                label = 3
                return if (userSettingsRepository.setSettingsDirty(true, this) === COROUTINE_SUSPENDED) {
                    COROUTINE_SUSPENDED
                } else {
                    Unit
                }
            }
            6 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        label = 1
                        // If the job is cancelled within the 150 ms wait, fetchFullMeta never
                        // starts. Label 2 is the resume after the fetch and returns Unit.
                        if (JobKt.delay(150L, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    2 -> {
                        obj.getOrThrow()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val model = self as DiscoverViewModel
                val preview = request as MetaPreview
                label = 2
                return if (DiscoverViewModel.`access$fetchFullMeta`(model, preview, this) === COROUTINE_SUSPENDED) {
                    COROUTINE_SUSPENDED
                } else {
                    Unit
                }
            }
            7 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        val state = self as LazyListState
                        // The flow is built from a lambda over the list state and collected until
                        // cancellation. Its values go to a collector built around the
                        // GridScreenViewModel.
                        val flow = Stack.snapshotFlow(`PosterRowKt$$ExternalSyntheticLambda0`(state, 5))
                        val collector = `GridScreenViewModel$1$1`(request as GridScreenViewModel, 1)
                        label = 1
                        if (flow.collect(collector, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            8 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        val list = self as ArrayList<*>
                        val model = request as GridScreenViewModel
                        val metaRepository = model.metaRepository
                        val onResolved = `GridScreenKt$$ExternalSyntheticLambda7`(model, 1)
                        label = 1
                        // Same as id 1, but the callback is built around the GridScreenViewModel.
                        if (BundleKt.resolveWindowMeta(list, metaRepository, onResolved, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            9 -> {
                // Same profile, then update, then dirty-flag sequence as id 5. Here a string value
                // is wrapped into the update instead of a media type option.
                val userSettingsRepository = (self as GridScreenViewModel).userSettingsRepository
                when (label) {
                    0, 1 -> {
                        val profileValue: Any?
                        if (label == 0) {
                            obj.getOrThrow()
                            val activeProfile = userSettingsRepository.activeProfile
                            label = 1
                            profileValue = FlowKt.first(activeProfile, this)
                            if (profileValue === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } else {
                            profileValue = obj.getOrThrow()
                        }
                        val profile = profileValue as Profile? ?: return Unit
                        val id = profile.id ?: return Unit
                        val value = request as String
                        val update = `IconKt$$ExternalSyntheticLambda1`(value, 11)
                        label = 2
                        if (userSettingsRepository.updateProfileSettings(id, update, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    2 -> obj.getOrThrow()
                    3 -> {
                        obj.getOrThrow()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                label = 3
                return if (userSettingsRepository.setSettingsDirty(true, this) === COROUTINE_SUSPENDED) {
                    COROUTINE_SUSPENDED
                } else {
                    Unit
                }
            }
            10 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        val flow = self as Flow<Any?>
                        // Same collection pattern as id 4, with the collector built around the
                        // GridScreenViewModel.
                        val collector = `GridScreenViewModel$1$1`(request as GridScreenViewModel, 3)
                        label = 1
                        if (flow.collect(collector, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            11 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        val state = self as LazyListState
                        // Like id 7, but the values go to a collector built around the
                        // HubPosterRowsViewModel.
                        val flow = Stack.snapshotFlow(`PosterRowKt$$ExternalSyntheticLambda0`(state, 6))
                        val collector = `AppLocale$applyChanges$2`(8, request as HubPosterRowsViewModel)
                        label = 1
                        if (flow.collect(collector, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            12 -> {
                // Same sequence as id 9, on the hub view model's repository, with the string
                // wrapped into its own update object.
                val userSettingsRepository = (self as HubPosterRowsViewModel).userSettingsRepository
                when (label) {
                    0, 1 -> {
                        val profileValue: Any?
                        if (label == 0) {
                            obj.getOrThrow()
                            val activeProfile = userSettingsRepository.activeProfile
                            label = 1
                            profileValue = FlowKt.first(activeProfile, this)
                            if (profileValue === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } else {
                            profileValue = obj.getOrThrow()
                        }
                        val profile = profileValue as Profile? ?: return Unit
                        val id = profile.id ?: return Unit
                        val value = request as String
                        val update = `IconKt$$ExternalSyntheticLambda1`(value, 12)
                        label = 2
                        if (userSettingsRepository.updateProfileSettings(id, update, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    2 -> obj.getOrThrow()
                    3 -> {
                        obj.getOrThrow()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                label = 3
                return if (userSettingsRepository.setSettingsDirty(true, this) === COROUTINE_SUSPENDED) {
                    COROUTINE_SUSPENDED
                } else {
                    Unit
                }
            }
            13 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        // The pair arrives through invoke as the argument. Its first element picks
                        // the handler, and its second is passed to whichever handler runs as the
                        // flag.
                        val pair = self as Pair<*, *>
                        val trigger = pair.first as NativeSearchViewModel.Trigger
                        val flag = pair.second as Boolean
                        val model = request as NativeSearchViewModel
                        // self is released once its parts are read, so the pair is not kept alive
                        // while the handler suspends.
                        self = null
                        label = 1
                        // atomically update the UI state before dispatching the trigger
                        val uiState = model._uiState
                        // compareAndSet fails when another writer replaced the value after it was
                        // read. The loop then reads the value again and retries with a fresh copy
                        // until its own copy is installed.
                        while (true) {
                            val current = uiState.value
                            val updated = NativeSearchUiState.`copy$default`(
                                current, null, null, null, null, false, false, 0, true, false, false, 1919
                            )
                            if (uiState.compareAndSet(current, updated)) break
                        }
                        val outcome: Any?
                        if (trigger is NativeSearchViewModel.Trigger.Typed) {
                            val q = trigger.q
                            // A Typed trigger with a blank query, such as "  ", goes to
                            // handleColdOpen. A non-blank query goes to handleInstant with the
                            // same flag.
                            outcome = if (q.isBlank()) {
                                model.handleColdOpen(flag, this)
                            } else {
                                model.handleInstant(q, flag, this)
                            }
                        } else {
                            // A Suggestion passes its keywords and genres to handleSuggestion. Any
                            // other Trigger subtype throws.
                            if (trigger !is NativeSearchViewModel.Trigger.Suggestion) {
                                throw StartupException(0)
                            }
                            outcome = model.handleSuggestion(trigger.keywords, trigger.genres, flag, this)
                        }
                        if (outcome === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            14 -> {
                val manifestResult: Any?
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        val addonRepository = (self as SearchViewModel).addonRepository
                        val addon = request as Addon
                        label = 1
                        // getManifest returns a Result. On a direct return the value arrives
                        // unwrapped, but on resume obj carries it boxed, so branch 1 takes out
                        // .value. Both paths end with the same payload, which the return wraps in
                        // a Result once more.
                        manifestResult = addonRepository.`getManifest-gIAlu-s`(addon, this)
                        if (manifestResult === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> manifestResult = (obj.getOrThrow() as Result<*>).value
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Result<Any?>(manifestResult)
            }
            15 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        label = 1
                        // Same 150 ms wait-then-fetch as id 6, here for the SearchViewModel.
                        if (JobKt.delay(150L, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    2 -> {
                        obj.getOrThrow()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val model = self as SearchViewModel
                val preview = request as MetaPreview
                label = 2
                return if (SearchViewModel.`access$fetchFullMeta`(model, preview, this) === COROUTINE_SUSPENDED) {
                    COROUTINE_SUSPENDED
                } else {
                    Unit
                }
            }
            16 -> {
                // Never suspends. When the boolean state is true, the integer state receives the
                // value held in label; when it is false, nothing changes.
                obj.getOrThrow()
                if ((self as MutableState<*>).value as Boolean) {
                    val mutableInt = request as ParcelableSnapshotMutableIntState
                    mutableInt.intValue = this.label
                }
                return Unit
            }
            17 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        try {
                            // Focus is requested before waiting for a frame.
                            FocusRequester.`requestFocus-3ESFkO8$default`(self as FocusRequester)
                        } catch (ignored: IllegalStateException) {
                            // the requester may not be attached yet
                        }
                        val onFrame = `BorderKt$$ExternalSyntheticLambda1`(21)
                        label = 1
                        // Waits for the next frame from the frame clock found in this coroutine's
                        // context. The callback in request therefore runs only after a frame has
                        // passed since the focus attempt.
                        if (Stack.getMonotonicFrameClock(context).withFrameNanos(onFrame, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                (request as () -> Any?).invoke()
                return Unit
            }
            18 -> {
                // Steps: 0 reads the active profile, 1 resumes with it, 2 resumes with the device
                // token, 3 resumes with the sync result, and 4 resumes after the catalog refresh.
                // The profile is kept in self across steps 2 and 3, because locals are lost when
                // the body suspends.
                val model = request as SettingsViewModel
                val repository = model.repository
                val profile: Profile
                val syncValue: Any?
                if (label == 3) {
                    profile = self as Profile
                    syncValue = obj.getOrThrow()
                } else {
                    val tokenValue: Any?
                    if (label == 2) {
                        profile = self as Profile
                        tokenValue = obj.getOrThrow()
                    } else {
                        val profileValue: Any?
                        when (label) {
                            0 -> {
                                obj.getOrThrow()
                                val activeProfile = repository.activeProfile
                                label = 1
                                profileValue = FlowKt.first(activeProfile, this)
                                if (profileValue === COROUTINE_SUSPENDED) {
                                    return COROUTINE_SUSPENDED
                                }
                            }
                            1 -> profileValue = obj.getOrThrow()
                            4 -> {
                                obj.getOrThrow()
                                return Unit
                            }
                            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        // With no active profile the body ends before the token is read.
                        profile = profileValue as Profile? ?: return Unit
                        val deviceToken = repository.deviceToken
                        self = profile
                        label = 2
                        tokenValue = FlowKt.first(deviceToken, this)
                        if (tokenValue === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    // Sync needs both a token and a non-empty profile key. A null token, or a key
                    // of length 0, ends the body with no sync and no refresh.
                    val token = tokenValue as String?
                    if (token == null || profile.profileKey.length == 0) {
                        return Unit
                    }
                    val syncService = model.syncService
                    val profileKey = profile.profileKey
                    self = profile
                    label = 3
                    syncValue = syncService.syncProfile(profileKey, token, null, this)
                    if (syncValue === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // Success and Error each log and then go on to refresh the catalogs.
                // ProfileDeleted logs and returns without refreshing, and any other result type
                // throws.
                val syncResult = syncValue as SyncResult
                if (syncResult is SyncResult.Success) {
                    AppLog.w("SettingsViewModel", "refreshCatalogsNow: sync success", null)
                } else {
                    if (syncResult !is SyncResult.Error) {
                        if (syncResult !is SyncResult.ProfileDeleted) {
                            throw StartupException(0)
                        }
                        AppLog.w("SettingsViewModel", "refreshCatalogsNow: profile deleted", null)
                        return Unit
                    }
                    `SVG$Unit$EnumUnboxingLocalUtility`.m(
                        "refreshCatalogsNow: sync failed: ",
                        syncResult.message,
                        AppLog,
                        "SettingsViewModel",
                        null
                    )
                }
                val catalogRepository = model.catalogRepository
                val id = profile.id
                // self is cleared before the last suspension. The refresh uses the profile id read
                // just above.
                self = null
                label = 4
                return if ((catalogRepository as CatalogRepositoryImpl).invalidateAndRefresh(id, this) === COROUTINE_SUSPENDED) {
                    COROUTINE_SUSPENDED
                } else {
                    Unit
                }
            }
            19 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        val repository = (self as SettingsViewModel).repository
                        val mode = request as AudioOutputMode
                        label = 1
                        // Writes through the user settings data store obtained from the
                        // repository's context, using a transform built from the chosen audio
                        // output mode. The body ends when the edit call ends.
                        val edited = MathUtils.edit(
                            UserSettingsRepositoryImplKt.`access$getUserSettingsDataStore`(repository.context),
                            `CwEnrichmentStore$get$3`(mode, null, 7),
                            this
                        )
                        if (edited === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            20 -> {
                // Steps: 0 builds the request and starts loading, and 1 resumes with the image
                // result. The painter is saved in self across the suspension and read back on
                // resume.
                var painter = request as AsyncImagePainter
                val imageResult: Any?
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        val imageRequest = self as ImageRequest
                        val imageLoader = painter.`imageLoader$delegate`.value as RealImageLoader
                        val builder = ImageRequest.`newBuilder$default`(imageRequest)
                        // After the painter is set as target, the resolved lifecycle, size
                        // resolver and scale are cleared. build() then works them out again
                        // instead of reusing values resolved for the original request.
                        builder.target = `AsyncImagePainter$updateRequest$2$1`(painter)
                        builder.resolvedLifecycle = null
                        builder.resolvedSizeResolver = null
                        builder.resolvedScale = null
                        val defined = imageRequest.defined
                        // A size resolver that the caller defined is kept; otherwise the painter
                        // serves as the size resolver.
                        if (defined.sizeResolver == null) {
                            builder.sizeResolver = `AsyncImagePainter$updateRequest$2$1`(painter)
                            builder.resolvedLifecycle = null
                            builder.resolvedSizeResolver = null
                            builder.resolvedScale = null
                        }
                        // Applies only when the caller left scale undefined. ContentScale.Fit or
                        // Inside map to Scale.FIT, and anything else, for example Crop, maps to
                        // Scale.FILL.
                        if (defined.scale == null) {
                            val contentScale = painter.contentScale
                            builder.scale = if (contentScale != ContentScale.Fit && contentScale != ContentScale.Inside) {
                                Scale.FILL
                            } else {
                                Scale.FIT
                            }
                        }
                        // Any precision other than EXACT, including one left undefined, becomes
                        // INEXACT; EXACT is kept as it is.
                        if (defined.precision != Precision.EXACT) {
                            builder.precision = Precision.INEXACT
                        }
                        val updatedRequest = builder.build()
                        self = painter
                        label = 1
                        // Loading runs in a nested id-0 instance on Dispatchers.Main.immediate,
                        // which calls executeMain on the painter's image loader with the rebuilt
                        // request.
                        imageResult = JobKt.withContext(
                            Dispatchers.Main.immediate,
                            RealImageLoaderExecute3(imageLoader, updatedRequest, null, 0),
                            this
                        )
                        if (imageResult === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> {
                        painter = self as AsyncImagePainter
                        imageResult = obj.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val result = imageResult as ImageResult
                // A success becomes a Success state whose drawable is turned into a painter. An
                // error becomes an Error state whose painter is null when the error carries no
                // drawable. Any other result type throws.
                return if (result is SuccessResult) {
                    AsyncImagePainter.State.Success(painter.toPainter(result.drawable), result)
                } else {
                    if (result !is ErrorResult) {
                        throw StartupException(0)
                    }
                    val drawable: Drawable? = result.drawable
                    AsyncImagePainter.State.Error(if (drawable != null) painter.toPainter(drawable) else null, result)
                }
            }
            21 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        // self holds the producer scope passed to invoke. Every value of the
                        // request flow goes to a collector built around that scope until the flow
                        // ends.
                        val scope = self as ProducerScope<Any?>
                        val flow = request as Flow<Any?>
                        val collector = `DataStoreImpl$data$1$3`(scope, 1)
                        label = 1
                        if (flow.collect(collector, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            22 -> {
                when (label) {
                    0 -> obj.getOrThrow()
                    1 -> {
                        obj.getOrThrow()
                        // collecting the subscription count never completes normally
                        throw StartupException(0)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // self holds the downstream collector passed to invoke. The BooleanRef starts
                // false and is shared with the count collector.
                val collector = self as FlowCollector<Any?>
                val started = Ref.BooleanRef()
                val subscriptionCount = request as SubscriptionCountStateFlow
                val countCollector = `StartedLazily$command$1$1`(started, 0, collector)
                label = 1
                subscriptionCount.collect(countCollector, this)
                // COROUTINE_SUSPENDED is returned whatever collect returned, so this body finishes
                // only by an exception; a resume at label 1 throws.
                return COROUTINE_SUSPENDED
            }
            23 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        val scope = self as ProducerScope<Any?>
                        val flow = request as ChannelFlow<Any?>
                        label = 1
                        // collectTo sends the channel flow's values into the producer scope held
                        // in self, and the body ends when that call ends.
                        if (flow.collectTo(scope, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            24 -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        val collector = self as FlowCollector<Any?>
                        val operator = request as ChannelFlowOperator<Any?, Any?>
                        label = 1
                        // The downstream collector from self is passed to the operator's
                        // flowCollect.
                        if (operator.flowCollect(collector, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            else -> {
                when (label) {
                    0 -> {
                        obj.getOrThrow()
                        // Handles any id outside 0 to 24, which create maps to 25. It emits the
                        // single value held in self to the collector in request, then returns.
                        val value = self
                        val collector = request as FlowCollector<Any?>
                        label = 1
                        if (collector.emit(value, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> obj.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
        }
    }

    /**
     * Ids 13 and 20 to 24, and any id outside 0 to 24, store the invoke argument in self. Id 16
     * copies its label, state and int state. Id 18 starts with self null. The other ids from 0 to
     * 19 copy self and request and ignore the argument.
     */
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        val lambda = when (this.classId) {
            13, 20, 21, 22, 23, 24 -> RealImageLoaderExecute3(this.request, continuation, this.classId).also { it.self = value }
            16 -> RealImageLoaderExecute3(
                this.label,
                this.self as MutableState<*>,
                this.request as ParcelableSnapshotMutableIntState,
                continuation
            )
            18 -> RealImageLoaderExecute3(this.request, continuation, 18)
            in 0..19 -> RealImageLoaderExecute3(this.self, this.request, continuation, this.classId)
            else -> RealImageLoaderExecute3(this.request, continuation, 25).also { it.self = value }
        }
        return lambda as Continuation<Unit>
    }

    /**
     * Each call creates a fresh instance and starts it with a Unit result as the first resume
     * value. Id 16 always yields Unit and id 22 always yields COROUTINE_SUSPENDED. Other ids pass
     * through what invokeSuspend returned, which is COROUTINE_SUSPENDED if the body suspended.
     */
    public override fun invoke(value: Any?, completion: Any?): Any? {
        val lambda = create(value, completion as Continuation<*>) as RealImageLoaderExecute3
        return when (this.classId) {
            16 -> {
                lambda.invokeSuspend(Result.success(Unit))
                Unit
            }
            22 -> {
                lambda.invokeSuspend(Result.success(Unit))
                COROUTINE_SUSPENDED
            }
            else -> lambda.invokeSuspend(Result.success(Unit))
        }
    }
}
