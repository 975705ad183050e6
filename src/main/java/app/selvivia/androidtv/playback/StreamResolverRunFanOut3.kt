/*
 * Runs four separate suspend bodies through one resumable object: the constructor that builds an
 * instance fixes classId, and invokeSuspend branches on it. create copies the captured values into
 * a fresh instance, and invoke calls create and then invokeSuspend with a success result, so a run
 * started through invoke begins at step 0. Before each suspension a branch stores what it still
 * needs in the shared slot fields and records its next step in label (branch 0) or intSlot (the
 * other branches), then returns COROUTINE_SUSPENDED. On resumption it reloads those slots and
 * continues from that step, so each slot holds a different type per branch.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.selvivia.androidtv.playback

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.parseEpisodeId
import androidx.compose.ui.unit.preferredFirst
import androidx.compose.ui.unit.resolveLibraryKey
import androidx.datastore.core.`DataStoreImpl$updateData$2`
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.R
import app.selvivia.androidtv.data.`WatchNextManager$1$2`
import app.selvivia.androidtv.domain.AddOnError
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.AgeFilterMatcher
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.CatalogResponse
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.PersonDetails
import app.selvivia.androidtv.domain.stremio.PersonMetaResponse
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.screens.person.PersonUiState
import app.selvivia.androidtv.ui.screens.person.PersonViewModel
import app.selvivia.androidtv.ui.screens.person.`PersonViewModel$load$1$metaDeferred$1`
import app.selvivia.androidtv.ui.takeover.StreamsFocusBook
import app.selvivia.androidtv.ui.takeover.focusFilter
import app.selvivia.androidtv.utils.departmentCounts
import coil.disk.`DiskLruCache$$ExternalSyntheticLambda0`
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.`FlowKt__LimitKt$dropWhile$$inlined$unsafeFlow$1`
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * Coroutine body shared by several suspend lambdas; [classId] selects which one runs:
 * 0 = stream fan-out over the enabled addons, 1 = saving an audio track override,
 * 2 = loading a person page, 3 = stream takeover focus filtering.
 */
class `StreamResolver$runFanOut$3` : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume step for branches 1, 2 and 3; branch 0 uses it instead to keep its metaIncomplete
     * flag, 0 or 1, across suspensions.
     */
    var intSlot: Int = 0
    /**
     * Set once per constructor, and create calls the matching constructor, so an instance and its
     * copies always take the same branch.
     */
    val classId: Int
    /**
     * Resume step for branch 0: 0 start, 1 after the addon list, 2 after the settings wait, 3
     * after the fan-out. Branches 1, 2 and 3 use it as a plain int input (keyIndex, personId,
     * index).
     */
    var label: Int = 0
    /**
     * Branch 0: the CoroutineScope given to create; branch 1: parentId; branch 2: the finished
     * meta Result while catalogs are awaited; branch 3: the StreamsFocusBook.
     */
    var firstSlot: Any? = null
    /**
     * Branch 0: the PlayerLaunchState; branch 1: the view model; branch 2: the pending catalog
     * Deferred; branch 3: the callback passed to focusFilter.
     */
    var fanState: Any? = null
    /**
     * Branch 0: the content type; branch 1: the library key kept across suspensions; branch 2: the
     * PersonDetails; branch 3: the LazyListState.
     */
    var contentType: Any? = null
    /**
     * Branch 0: the addon list kept across step 2; branch 1: the content type; branch 2: the
     * credit metas; branch 3: the first list.
     */
    var secondSlot: Any? = null
    /**
     * Branch 0 and 1: the content id; branch 2: the scope from create until step 0 reads it;
     * branch 3: the FocusRequester.
     */
    var contentId: Any? = null
    /**
     * Branch 0: the StreamResolver; branch 1: the audio track string; branch 2: the
     * PersonViewModel; branch 3: the second list.
     */
    val owner: Any?

    constructor(
        index: Int,
        book: StreamsFocusBook,
        function: () -> Unit,
        listState: LazyListState,
        firstList: List<*>,
        requester: FocusRequester,
        secondList: List<*>,
        continuation: Continuation<Any?>?
    ) : super(2, continuation) {
        // Here label carries the caller's index, not a step, because this branch counts its steps
        // in intSlot.
        classId = 3
        label = index
        firstSlot = book
        fanState = function
        contentType = listState
        secondSlot = firstList
        contentId = requester
        owner = secondList
    }

    /**
     * Leaves label at 0 and firstSlot empty; create puts the receiver scope into firstSlot before
     * the body runs.
     */
    constructor(
        state: PlayerLaunchState,
        contentType: String,
        contentId: String,
        resolver: StreamResolver,
        continuation: Continuation<Any?>?
    ) : super(2, continuation) {
        classId = 0
        this.fanState = state
        this.contentType = contentType
        this.contentId = contentId
        owner = resolver
    }

    /**
     * Only the view model and personId are set; create stores the receiver scope in contentId,
     * where step 0 reads it for its two async calls.
     */
    constructor(
        model: PersonViewModel,
        personId: Int,
        continuation: Continuation<Any?>?
    ) : super(2, continuation) {
        classId = 2
        owner = model
        label = personId
    }

    /**
     * The scope given to create is not kept for this branch, which starts no child coroutines.
     */
    constructor(
        contentId: String,
        contentType: String,
        parentId: String?,
        model: PlayerLibraryViewModel,
        keyIndex: Int,
        audioTrack: String,
        continuation: Continuation<Any?>?
    ) : super(2, continuation) {
        classId = 1
        this.contentId = contentId
        secondSlot = contentType
        firstSlot = parentId
        fanState = model
        label = keyIndex
        owner = audioTrack
    }

    /**
     * Each start gets its own copy with its own step counter and slots; only branches 0 and 2 keep
     * value, the receiver scope, in firstSlot and contentId respectively.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (classId) {
            0 -> {
                val copy = `StreamResolver$runFanOut$3`(
                    fanState as PlayerLaunchState,
                    contentType as String,
                    contentId as String,
                    owner as StreamResolver,
                    continuation
                )
                copy.firstSlot = value
                copy
            }
            1 -> `StreamResolver$runFanOut$3`(
                contentId as String,
                secondSlot as String,
                firstSlot as String?,
                fanState as PlayerLibraryViewModel,
                label,
                owner as String,
                continuation
            )
            2 -> {
                val copy = `StreamResolver$runFanOut$3`(owner as PersonViewModel, label, continuation)
                copy.contentId = value
                copy
            }
            else -> `StreamResolver$runFanOut$3`(
                label,
                firstSlot as StreamsFocusBook,
                fanState as () -> Unit,
                contentType as LazyListState,
                secondSlot as List<*>,
                contentId as FocusRequester,
                owner as List<*>,
                continuation
            )
        } as Continuation<Unit>
    }

    /**
     * p1 must be the CoroutineScope and p2 the caller's continuation; the success result makes the
     * first throwOnFailure a no-op.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(
            p1 as CoroutineScope,
            p2 as Continuation<*>
        ) as `StreamResolver$runFanOut$3`).invokeSuspend(Result.success(Unit))
    }

    /**
     * After a resumption each branch first calls throwOnFailure, so an exception from the awaited
     * call is rethrown here, and getOrNull then yields the awaited value.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (classId) {
            0 -> {
                val id = contentId as String
                val type = contentType as String
                val launchState = fanState as PlayerLaunchState
                val resolver = owner as StreamResolver
                val scope: CoroutineScope
                val metaIncomplete: Int
                val addons: List<Addon>
                // Step 2 resumes after the settings wait, whose value is not used; scope, flag and
                // addons come back from the slots.
                if (label == 2) {
                    scope = firstSlot as CoroutineScope
                    metaIncomplete = intSlot
                    addons = secondSlot as List<Addon>
                    result.throwOnFailure()
                } else {
                    val fetched: Any?
                    if (label == 1) {
                        scope = firstSlot as CoroutineScope
                        metaIncomplete = intSlot
                        result.throwOnFailure()
                        fetched = result.getOrNull()
                    } else if (label == 0) {
                        scope = firstSlot as CoroutineScope
                        result.throwOnFailure()
                        // Full metadata is fetched when the logo, the credits or the episode list are missing.
                        val logo = launchState.logo
                        // Example: a logo "x", a non-empty cast and type "movie" give 0; a series
                        // with an empty videos list gives 1 even with logo and cast.
                        metaIncomplete = if (logo != null && !logo.isBlank() &&
                            (launchState.creditsCast.isNotEmpty() || launchState.creditsCrew.isNotEmpty()) &&
                            (type != "series" || launchState.videos.isNotEmpty())
                        ) 0 else 1
                        val metaFetch = if (metaIncomplete != 0) {
                            val libraryKey = resolveLibraryKey(id, type, launchState.parentId)
                            // The metadata fetch runs alongside the stream fan-out and is not
                            // awaited in this body, so missing metadata does not hold up stream
                            // resolution.
                            scope.async(
                                block = `DataStoreImpl$updateData$2`(resolver, type, libraryKey, null, 29)
                                    as suspend CoroutineScope.() -> Any?
                            )
                        } else {
                            null
                        }
                        if (metaFetch != null) {
                            // A separate coroutine in the same scope handles metaFetch's result,
                            // so this body never waits for it.
                            scope.launch(
                                block = `WatchNextManager$1$2`(metaFetch, resolver, null, 4)
                                    as suspend CoroutineScope.() -> Unit
                            )
                        }
                        // Only the first emission of this narrowed addon flow is taken below.
                        val streamAddons = `FlowKt__LimitKt$dropWhile$$inlined$unsafeFlow$1`(
                            resolver.addonRepository.enabledAddons, 1, "stream"
                        )
                        // Scope and flag are saved and label becomes 1 before suspending, so a
                        // resumption at step 1 can restore them.
                        firstSlot = scope
                        intSlot = metaIncomplete
                        label = 1
                        fetched = suspend<Any?> { streamAddons.first() }.startCoroutineUninterceptedOrReturn(this)
                        if (fetched === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } else if (label == 3) {
                        // Step 3 follows a suspended supervisorScope; only its failure, if any,
                        // remains to rethrow.
                        result.throwOnFailure()
                        return Unit
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    addons = fetched as List<Addon>
                    addons.size
                    // With no addons an app error is published, loading is cleared and the pending
                    // count is set to 0, so nothing waits for results.
                    if (addons.isEmpty()) {
                        resolver._autoplayError.value = AddOnError.AppError(R.string.player_error_no_addons)
                        resolver._isAutoplayLoading.value = false
                        resolver.session.updatePendingAddonFetches(0)
                        return Unit
                    }
                    // This predicate is passed to first, so the body waits until isSettingsReady
                    // emits a value it accepts before any setting is read below.
                    val settingsReady = `StreamResolver$runFanOut$2`(2, null, 1) as suspend (Boolean) -> Boolean
                    firstSlot = scope
                    secondSlot = addons
                    intSlot = metaIncomplete
                    label = 2
                    if (suspend<Any?> { resolver.isSettingsReady.first(settingsReady) }
                            .startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED
                    ) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // Reached either straight after a settings wait that did not suspend or on
                // resumption at step 2.
                val preferredUrl = resolver.preferredAutoplayAddonUrl
                val session = resolver.session
                val preferredAddonId = resolver.settings.value.preferredAutoplayAddon
                val ordered = preferredFirst(preferredAddonId, addons)
                // A blank preferred id never matches, so preferredUrl becomes null; otherwise the
                // first addon with an equal id supplies the url.
                val preferred = ordered.firstOrNull { it.id.isNotBlank() && it.id == preferredAddonId }
                preferredUrl.value = preferred?.url
                val addonUrls = ordered.map { it.url }
                // associateBy keeps the last addon for a repeated url, so duplicate urls end up
                // with one display name.
                val addonNames = ordered.associateBy({ it.url }, { resolver.addonRepository.displayName(it) })
                // Streams are reset to empty before any addon answers, together with the new names
                // and preferred url.
                session.launchState = session.launchState.copy(
                    streams = emptyList(),
                    addonNames = addonNames,
                    preferredAddonUrl = preferredUrl.value
                )
                // The pending count equals the number of addons queried, and the fan-out receives
                // the same ordered list.
                session.updatePendingAddonFetches(ordered.size)
                val maxBitrate = resolver.maxBitrateMbps.value
                // Example: maxBitrate 50 with type "series" parses the id; 102 or above, or a
                // movie, gives null and no episode fetch.
                val episodeId = if (maxBitrate < 102 && type == "series") parseEpisodeId(id) else null
                val episodeFetch = if (episodeId != null) {
                    scope.async(
                        block = `WatchNextManager$1$2`(resolver, episodeId, null, 6)
                            as suspend CoroutineScope.() -> Any?
                    )
                } else {
                    null
                }
                // The fan-out runs inside supervisorScope, so one failing child does not cancel
                // its siblings, and this body resumes only after all of them finish.
                val fanOut = `StreamResolver$runFanOut$3$4`(
                    resolver, ordered, addonNames, type, id, maxBitrate, episodeFetch, addonUrls, null
                ) as suspend CoroutineScope.() -> Any?
                firstSlot = null
                // Slots are cleared before the last suspension, and label 3 marks that only
                // completion remains.
                secondSlot = null
                intSlot = metaIncomplete
                label = 3
                if (suspend<Any?> { supervisorScope(fanOut) }
                        .startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED
                ) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }
            // Reads the library item, adds the audio track override, upserts it, reads it again
            // and pushes that copy; intSlot 0 to 3 marks the step to resume.
            1 -> {
                val type = secondSlot as String
                val id = contentId as String
                val model = fanState as PlayerLibraryViewModel
                val refreshed: Any?
                if (intSlot == 3) {
                    result.throwOnFailure()
                    refreshed = result.getOrNull()
                } else {
                    val libraryKey: String
                    if (intSlot == 2) {
                        libraryKey = contentType as String
                        result.throwOnFailure()
                    } else {
                        val found: Any?
                        if (intSlot == 1) {
                            libraryKey = contentType as String
                            result.throwOnFailure()
                            found = result.getOrNull()
                        } else if (intSlot == 0) {
                            result.throwOnFailure()
                            // The key is kept in contentType so steps 1 and 2 can reuse it after
                            // suspending.
                            libraryKey = resolveLibraryKey(id, type, firstSlot as String?)
                            contentType = libraryKey
                            intSlot = 1
                            found = suspend<Any?> { model.libraryRepository.getItem(libraryKey) }
                                .startCoroutineUninterceptedOrReturn(this)
                            if (found === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } else {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        // A missing library item ends the body with no override saved and nothing
                        // pushed.
                        val item = found as LibraryItem? ?: return Unit
                        val trackKey = model.buildAudioTrackKey(label, id, type)
                        // The override is keyed by buildAudioTrackKey from keyIndex, id and type,
                        // with the audio track string as its value.
                        val overrides = item.audioTrackOverrides + Pair(trackKey, owner as String)
                        val updated = item.copy(audioTrackOverrides = overrides)
                        contentType = libraryKey
                        intSlot = 2
                        if (suspend<Any?> { model.libraryRepository.upsertItem(updated) }
                                .startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED
                        ) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    contentType = null
                    intSlot = 3
                    // The item is read again after the upsert, so the server receives the stored
                    // version rather than the local copy.
                    refreshed = suspend<Any?> { model.libraryRepository.getItem(libraryKey) }
                        .startCoroutineUninterceptedOrReturn(this)
                    if (refreshed === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                val refreshedItem = refreshed as LibraryItem?
                if (refreshedItem != null) {
                    model.pushItemToServer(refreshedItem, null)
                }
                return Unit
            }
            // Starts the meta and catalog requests together, awaits meta then catalogs, maps a
            // meta failure to an error state, then reads the active profile to filter credits and
            // choose a department.
            2 -> {
                val personId = label
                val model = owner as PersonViewModel
                val uiState = model._uiState
                val details: PersonDetails
                val metas: List<MetaPreview>
                val profileResult: Any?
                if (intSlot == 3) {
                    metas = secondSlot as List<MetaPreview>
                    details = contentType as PersonDetails
                    result.throwOnFailure()
                    profileResult = result.getOrNull()
                } else {
                    val metaResult: Any?
                    val catalogResult: Any?
                    if (intSlot == 2) {
                        // Step 2 restores the meta Result from firstSlot; the catalog Result
                        // arrives as the resumed value.
                        metaResult = firstSlot
                        result.throwOnFailure()
                        catalogResult = result.getOrNull()
                    } else {
                        val catalogDeferred: Deferred<*>
                        val metaAwaited: Any?
                        if (intSlot == 1) {
                            catalogDeferred = fanState as Deferred<*>
                            result.throwOnFailure()
                            metaAwaited = result.getOrNull()
                        } else if (intSlot == 0) {
                            result.throwOnFailure()
                            val scope = contentId as CoroutineScope
                            // The loading state is published before either request starts.
                            uiState.value = PersonUiState(true)
                            val metaDeferred = scope.async(
                                block = `PersonViewModel$load$1$metaDeferred$1`(model, personId, null, 0)
                                    as suspend CoroutineScope.() -> Result<PersonMetaResponse>
                            )
                            // Both requests start before either is awaited, so they run
                            // concurrently; catalogDeferred goes into fanState to survive the
                            // suspension on meta.
                            catalogDeferred = scope.async(
                                block = `PersonViewModel$load$1$metaDeferred$1`(model, personId, null, 1)
                                    as suspend CoroutineScope.() -> Result<CatalogResponse>
                            )
                            contentId = null
                            fanState = catalogDeferred
                            intSlot = 1
                            metaAwaited = suspend<Any?> { metaDeferred.await() }
                                .startCoroutineUninterceptedOrReturn(this)
                            if (metaAwaited === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        } else {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        metaResult = metaAwaited
                        contentId = null
                        fanState = null
                        // The meta Result moves to firstSlot and the step becomes 2 before
                        // catalogs are awaited.
                        firstSlot = metaResult
                        intSlot = 2
                        catalogResult = suspend<Any?> { catalogDeferred.await() }
                            .startCoroutineUninterceptedOrReturn(this)
                        if (catalogResult === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    val meta = metaResult as Result<PersonMetaResponse>
                    val catalogs = catalogResult as Result<CatalogResponse>
                    val error = meta.exceptionOrNull()
                    if (error != null) {
                        val message = error.message
                        // Example: "HTTP 404" gives HttpError(404), "HTTP abc" gives HttpError(0),
                        // and a null message or one without the prefix gives NetworkError.
                        val addOnError: AddOnError = if (message != null && message.startsWith("HTTP ")) {
                            AddOnError.HttpError(message.removePrefix("HTTP ").toIntOrNull() ?: 0)
                        } else {
                            AddOnError.NetworkError(message)
                        }
                        uiState.value = PersonUiState(false, addOnError)
                        return Unit
                    }
                    // getOrThrow cannot throw here because the failure case returned above; a null
                    // meta means the person was not found.
                    val person = meta.getOrThrow().meta
                    if (person == null) {
                        uiState.value = PersonUiState(false, AddOnError.AppError(R.string.error_person_not_found))
                        return Unit
                    }
                    details = person
                    // A failed catalog request is not treated as an error and yields an empty
                    // credit list.
                    metas = catalogs.getOrNull()?.metas ?: emptyList()
                    contentId = null
                    fanState = null
                    firstSlot = null
                    contentType = details
                    secondSlot = metas
                    intSlot = 3
                    profileResult = suspend<Any?> { model.userSettingsRepository.activeProfile.first() }
                        .startCoroutineUninterceptedOrReturn(this)
                    if (profileResult === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                val profile = profileResult as Profile?
                val settings = profile?.settings
                // With no profile, no settings or no age filter, PassThrough is used.
                val matcher = settings?.ageFilter?.let { AgeFilterMatcher(it) } ?: AgeFilterMatcher.PassThrough
                val visible = metas.filter { matcher.accepts(it.type, it.derivedAge) }
                var knownForDepartment = details.knownForDepartment
                val counts = departmentCounts(visible)
                // Keep the stated department only when the visible credits contain it, else use the most frequent one.
                if (knownForDepartment == null || !counts.any { it.first == knownForDepartment }) {
                    // Example: a stated "Directing" with counts [("Acting", 5)] becomes "Acting";
                    // empty counts give null.
                    knownForDepartment = counts.maxByOrNull { it.second }?.first
                }
                uiState.value = PersonUiState(false, null, details, metas, knownForDepartment)
                // Missing settings count as ratings off and coming-soon on, so without a profile a
                // non-empty list is still enriched.
                if (metas.isNotEmpty() &&
                    ((settings?.showRatingsOnPosters ?: false) || (settings?.showComingSoonOnPosters ?: true))
                ) {
                    // The key, such as person_42 for id 42, and viewModelScope tie the enrichment
                    // to this person and to the view model's lifetime.
                    model.enrichmentManager.startEnrichment(
                        "person_$personId",
                        metas,
                        model.viewModelScope,
                        `DiskLruCache$$ExternalSyntheticLambda0`(11, model)
                    )
                }
                return Unit
            }
            else -> {
                // Step 0 calls focusFilter once with the captured values and the index from label;
                // step 1 only checks its failure.
                val step = intSlot
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val book = firstSlot as StreamsFocusBook
                    val function = fanState as () -> Unit
                    val listState = contentType as LazyListState
                    val firstList = secondSlot as List<*>
                    val requester = contentId as FocusRequester
                    val secondList = owner as List<*>
                    val index = label
                    // The step is set before the call so a resumption is routed to the completion
                    // check.
                    intSlot = 1
                    if (suspend<Any?> {
                            focusFilter(book, function, listState, firstList, requester, secondList, index)
                        }.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED
                    ) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
        }
    }
}
