/*
 * Routes one-argument UI callbacks from the search and settings screens into view model changes.
 * Each instance is a Kotlin function reference bound to a view model receiver, and classId, fixed
 * at construction, picks the branch of invoke that casts the argument and receiver and applies the
 * change. The two secondary constructors only fill in the reflective name and JVM signature for
 * NativeSearchViewModel and SettingsViewModel receivers. ContentFiltersViewModel receivers, used
 * by ids 6 to 8, can only come through the primary constructor. Changes go through uiState
 * updates, updateSettings lambdas, write calls or coroutines launched in viewModelScope.
 */
package app.selvivia.androidtv.ui.screens.search

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.tv.material3.IconKtLambda1
import androidx.tv.material3.ListItemKtLambda1

import app.selvivia.androidtv.ui.screens.settings.ContentFiltersViewModel
import app.selvivia.androidtv.ui.screens.settings.ContentFiltersViewModelPatch1
import app.selvivia.androidtv.ui.screens.settings.ContentFiltersViewModelSetIncludeUnrated1
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModelLambda6
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModelSetMapDv7ToHevc1
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModelSetMaxBitrateMbps1

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound one-argument function reference; [classId] selects which view model setter runs.
 */
class NativeSearchScreenCallback(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    otherFlags: Int,
    private val classId: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags, otherFlags), (Any?) -> Any? {

    /**
     * The name and signature only describe the reference for reflection, toString and equality,
     * and the work is chosen by classId in invoke. Ids other than 4 and 5 get the
     * setSaveSearchHistory label, which matches the branch for id 0.
     */
    constructor(model: NativeSearchViewModel, classId: Int) : this(
        1,
        model,
        NativeSearchViewModel::class.java,
        when (classId) {
            4 -> "appendChar"
            5 -> "setApplyCatalogFilters"
            else -> "setSaveSearchHistory"
        },
        when (classId) {
            4 -> "appendChar(Ljava/lang/String;)V"
            5 -> "setApplyCatalogFilters(Z)V"
            else -> "setSaveSearchHistory(Z)V"
        },
        0,
        0,
        classId,
    )

    /**
     * Only ids 18 to 29 get their own label; every other id, such as 17, which invoke also treats
     * as a SettingsViewModel call, is labelled setShowUpcomingEpisodes.
     */
    constructor(model: SettingsViewModel, classId: Int) : this(
        1,
        model,
        SettingsViewModel::class.java,
        when (classId) {
            18 -> "setShowNewlyAiredEpisodes"
            19 -> "setBlurUnwatchedThumbnails"
            20 -> "setShowRatingsOnPosters"
            21 -> "setShowComingSoonOnPosters"
            22 -> "setOnlyShowIndicatorsOnFocusedPoster"
            23 -> "setShowUnwatchedCount"
            24 -> "setShowEpisodeThumbnails"
            25 -> "setShowEpisodeInfoInHero"
            26 -> "setShowSplashOnStart"
            27 -> "setShowLogoInPlayer"
            28 -> "setTrickplayEnabled"
            29 -> "setSeekConfirmEnabled"
            else -> "setShowUpcomingEpisodes"
        },
        when (classId) {
            18 -> "setShowNewlyAiredEpisodes(Z)V"
            19 -> "setBlurUnwatchedThumbnails(Z)V"
            20 -> "setShowRatingsOnPosters(Z)V"
            21 -> "setShowComingSoonOnPosters(Z)V"
            22 -> "setOnlyShowIndicatorsOnFocusedPoster(Z)V"
            23 -> "setShowUnwatchedCount(Z)V"
            24 -> "setShowEpisodeThumbnails(Z)V"
            25 -> "setShowEpisodeInfoInHero(Z)V"
            26 -> "setShowSplashOnStart(Z)V"
            27 -> "setShowLogoInPlayer(Z)V"
            28 -> "setTrickplayEnabled(Z)V"
            29 -> "setSeekConfirmEnabled(Z)V"
            else -> "setShowUpcomingEpisodes(Z)V"
        },
        0,
        0,
        classId,
    )

    /**
     * Each branch casts obj and the receiver to the types it expects, so a mismatched argument or
     * receiver throws ClassCastException before that branch changes any state. The result is
     * always Unit.
     */
    override fun invoke(obj: Any?): Any? {
        when (this.classId) {
            0 -> {
                val bool = obj as Boolean
                val receiver = this.receiver as NativeSearchViewModel
                // The state copy is updated synchronously, so it holds the new value before the
                // coroutine starts. The launched block is variant 0 of the class branch 5 uses and
                // is cancelled along with viewModelScope.
                receiver._uiState.update { it.copy(saveSearchHistory = bool) }
                receiver.viewModelScope.launch(
                    block = NativeSearchViewModelSetSaveSearchHistory2(receiver, bool, null, 0)
                        as suspend CoroutineScope.() -> Unit,
                )
            }
            // The string goes unchecked into updateSettings inside an IconKtLambda1 built with
            // variant 27.
            1 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    IconKtLambda1(obj as String, 27)
                )
            }
            2 -> {
                // Unlike branch 1, this string goes to a named setter instead of updateSettings.
                val todayEpisodeShowsIn = obj as String
                (this.receiver as SettingsViewModel).setTodayEpisodeShowsIn(todayEpisodeShowsIn)
            }
            // Builds the same ListItemKtLambda1 variant, 14, that branch 25 builds.
            3 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    ListItemKtLambda1(14, obj as Boolean)
                )
            }
            4 -> {
                val str2 = obj as String
                val searchViewModel = receiver as NativeSearchViewModel
                // A suggestion result is replaced instead of extended
                val str3 = if (searchViewModel._uiState.value.isSuggestionResult) {
                    ""
                } else {
                    searchViewModel._uiState.value.query
                }
                // lowercase() is locale-invariant, so with query "ab" and obj "C" the new query is
                // "abc", and after a suggestion result it is just "c".
                val lowerCase = str2.lowercase()
                // onQueryChanged receives the whole new query, not only the appended part.
                searchViewModel.onQueryChanged(str3 + lowerCase, false)
            }
            5 -> {
                val bool10 = obj as Boolean
                val viewModel6 = receiver as NativeSearchViewModel
                // Both the uiState copy and the separate applyCatalogFilters holder are set before
                // launching variant 1, so either can be read at once with the new value.
                viewModel6._uiState.update { it.copy(applyCatalogFilters = bool10) }
                viewModel6.applyCatalogFilters.value = bool10
                viewModel6.viewModelScope.launch(
                    block = NativeSearchViewModelSetSaveSearchHistory2(viewModel6, bool10, null, 1)
                        as suspend CoroutineScope.() -> Unit,
                )
            }
            6 -> {
                val bool7 = obj as Boolean
                val viewModel4 = receiver as ContentFiltersViewModel
                // ContentFiltersViewModel branches hand a prebuilt block to write instead of
                // launching a coroutine here.
                viewModel4.write(
                    ContentFiltersViewModelSetIncludeUnrated1(viewModel4, bool7, null)
                )
            }
            7 -> {
                val bool4 = obj as Boolean
                val viewModel = receiver as ContentFiltersViewModel
                // Branches 7 and 8 differ only in the ListItemKtLambda1 variant, 8 or 7, that
                // ContentFiltersViewModelPatch1 wraps together with the view model.
                viewModel.write(
                    ContentFiltersViewModelPatch1(ListItemKtLambda1(8, bool4), viewModel, null)
                )
            }
            8 -> {
                val bool5 = obj as Boolean
                val viewModel2 = receiver as ContentFiltersViewModel
                viewModel2.write(
                    ContentFiltersViewModelPatch1(ListItemKtLambda1(7, bool5), viewModel2, null)
                )
            }
            9 -> {
                val bool6 = obj as Boolean
                val settingsViewModel = receiver as SettingsViewModel
                // Branches 9 and 12 to 16 all launch SettingsViewModelSetMapDv7ToHevc1 on
                // Dispatchers.IO, keeping the work off the main thread. They differ only in the
                // variant number: 3, 2, 5, 0, 4 and 1.
                settingsViewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = SettingsViewModelSetMapDv7ToHevc1(settingsViewModel, bool6, null, 3)
                        as suspend CoroutineScope.() -> Unit,
                )
            }
            10 -> {
                // Any Number is accepted and truncated by toInt, so 12.9 becomes 12, and unlike
                // branch 11 no range is enforced here.
                val maxBitrateMbps = (obj as Number).toInt()
                (this.receiver as SettingsViewModel).setMaxBitrateMbps(maxBitrateMbps)
            }
            11 -> {
                val maxBitrateMbps = (obj as Number).toInt()
                val settingsViewModel = receiver as SettingsViewModel
                // Clamps before launching: 2 becomes 5, 500 becomes 300, and 40 stays 40.
                val coerced = maxBitrateMbps.coerceIn(5, 300)
                // The clamped value, not the raw one, reaches the block, variant 1 of
                // SettingsViewModelSetMaxBitrateMbps1.
                settingsViewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = SettingsViewModelSetMaxBitrateMbps1(settingsViewModel, coerced, null, 1)
                        as suspend CoroutineScope.() -> Unit,
                )
            }
            12 -> {
                val bool8 = obj as Boolean
                val settingsViewModel = receiver as SettingsViewModel
                settingsViewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = SettingsViewModelSetMapDv7ToHevc1(settingsViewModel, bool8, null, 2)
                        as suspend CoroutineScope.() -> Unit,
                )
            }
            13 -> {
                val bool9 = obj as Boolean
                val settingsViewModel = receiver as SettingsViewModel
                settingsViewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = SettingsViewModelSetMapDv7ToHevc1(settingsViewModel, bool9, null, 5)
                        as suspend CoroutineScope.() -> Unit,
                )
            }
            14 -> {
                val bool11 = obj as Boolean
                val settingsViewModel = receiver as SettingsViewModel
                settingsViewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = SettingsViewModelSetMapDv7ToHevc1(settingsViewModel, bool11, null, 0)
                        as suspend CoroutineScope.() -> Unit,
                )
            }
            15 -> {
                val bool12 = obj as Boolean
                val settingsViewModel = receiver as SettingsViewModel
                settingsViewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = SettingsViewModelSetMapDv7ToHevc1(settingsViewModel, bool12, null, 4)
                        as suspend CoroutineScope.() -> Unit,
                )
            }
            16 -> {
                val bool13 = obj as Boolean
                val settingsViewModel = receiver as SettingsViewModel
                settingsViewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = SettingsViewModelSetMapDv7ToHevc1(settingsViewModel, bool13, null, 1)
                        as suspend CoroutineScope.() -> Unit,
                )
            }
            // Branches 17 and 21 build SettingsViewModelLambda6, with variants 6 and 9, instead of
            // ListItemKtLambda1.
            17 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    SettingsViewModelLambda6(6, obj as Boolean)
                )
            }
            // Ids 18 to 29 match the labels set by the SettingsViewModel constructor, so id 18 is
            // the reference named setShowNewlyAiredEpisodes.
            18 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    ListItemKtLambda1(17, obj as Boolean)
                )
            }
            19 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    ListItemKtLambda1(9, obj as Boolean)
                )
            }
            20 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    ListItemKtLambda1(26, obj as Boolean)
                )
            }
            21 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    SettingsViewModelLambda6(9, obj as Boolean)
                )
            }
            22 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    ListItemKtLambda1(13, obj as Boolean)
                )
            }
            23 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    ListItemKtLambda1(29, obj as Boolean)
                )
            }
            24 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    ListItemKtLambda1(15, obj as Boolean)
                )
            }
            // Builds variant 14, the same lambda variant that branch 3 builds.
            25 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    ListItemKtLambda1(14, obj as Boolean)
                )
            }
            26 -> {
                val bool2 = obj as Boolean
                val settingsViewModel = receiver as SettingsViewModel
                // The settings update runs first, and the preference write below follows on the
                // same thread.
                settingsViewModel.updateSettings(ListItemKtLambda1(23, bool2))
                // Also kept in plain shared preferences under "app_startup"
                val sharedPreferences =
                    settingsViewModel.getApplication<Application>().getSharedPreferences("app_startup", 0)
                // commit() writes synchronously and returns whether it succeeded, and that result
                // is not used here.
                sharedPreferences.edit().putBoolean("show_splash_on_start", bool2).commit()
            }
            27 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    ListItemKtLambda1(25, obj as Boolean)
                )
            }
            // Id 28 builds variant 18, while id 29 and any id not matched above, negatives
            // included, fall to the final branch with variant 22.
            28 -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    ListItemKtLambda1(18, obj as Boolean)
                )
            }
            else -> {
                (this.receiver as SettingsViewModel).updateSettings(
                    ListItemKtLambda1(22, obj as Boolean)
                )
            }
        }
        return Unit
    }
}
