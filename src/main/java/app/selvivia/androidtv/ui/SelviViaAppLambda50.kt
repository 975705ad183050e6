/*
 * Runs one of two navigation actions over FocusStateViewModel and RootPreservingNavHostController,
 * chosen by classId. Branch 0 takes a route and wipes focus state before going there: the current
 * root's own state, then every details, collection, hub-detail and person entry and the library
 * state, in both the SavedStateHandle and the live holders. Any other classId takes a person id,
 * saves the current root's focus state and opens that person's page.
 */
package app.selvivia.androidtv.ui

import androidx.lifecycle.SavedStateHandle

class SelviViaAppLambda50(
    val viewModel: FocusStateViewModel,
    val currentRoot: String,
    val navController: RootPreservingNavHostController,
    val classId: Int
) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        val vm = this.viewModel
        val routeRoot = this.currentRoot
        val currentNavController = this.navController

        when (classId) {
            0 -> {
                val route = obj as String
                val savedStateHandle: SavedStateHandle = vm.savedStateHandle
                // Only the search, board and settings roots get their own reset; any other root
                // goes straight to the shared wipe below.
                when (routeRoot) {
                    "search" -> {
                        vm.clearSearchState()
                        savedStateHandle.remove<Any>("native_search_focus_state")
                        vm._nativeSearchLiveState.value = NativeSearchFocusState()
                    }
                    "board" -> {
                        savedStateHandle.remove<Any>("board_focus_state")
                        vm._boardLiveState.value = ScreenFocusState()
                    }
                    "settings" -> {
                        vm.savedStateHandle.remove<Any>("settings_focus_state")
                        vm._settingsLiveState.value = SettingsFocusState()
                    }
                }

                val detailsPrefix = "details_focus_state:"
                // Keys are collected first and removed afterwards so the key set isn't changed
                // while it is being walked; every key with the prefix goes, e.g.
                // details_focus_state:12 and details_focus_state:abc.
                val detailsKeys = ArrayList<String>()
                for (key in savedStateHandle.keys()) {
                    if (key.startsWith(detailsPrefix, false)) {
                        detailsKeys.add(key)
                    }
                }
                for (key in detailsKeys) {
                    savedStateHandle.remove<Any>(key)
                }
                // The live map is cleared together with the saved keys, so no stale focus survives
                // in either copy; the same pair repeats for each prefix below.
                vm._detailsLiveStates.clear()
                val collectionPrefix = "collection_focus_state:"
                val collectionKeys = ArrayList<String>()
                for (key in savedStateHandle.keys()) {
                    if (key.startsWith(collectionPrefix, false)) {
                        collectionKeys.add(key)
                    }
                }
                for (key in collectionKeys) {
                    savedStateHandle.remove<Any>(key)
                }
                vm._collectionLiveStates.clear()
                val hubDetailPrefix = "hub_detail_focus:"
                val hubDetailKeys = ArrayList<String>()
                for (key in savedStateHandle.keys()) {
                    if (key.startsWith(hubDetailPrefix, false)) {
                        hubDetailKeys.add(key)
                    }
                }
                for (key in hubDetailKeys) {
                    savedStateHandle.remove<Any>(key)
                }
                vm._hubDetailLiveStates.clear()
                val personPrefix = "person_focus_state:"
                val personKeys = ArrayList<String>()
                for (key in savedStateHandle.keys()) {
                    if (key.startsWith(personPrefix, false)) {
                        personKeys.add(key)
                    }
                }
                for (key in personKeys) {
                    savedStateHandle.remove<Any>(key)
                }
                vm._personLiveStates.clear()
                savedStateHandle.remove<Any>("library_focus_state")
                vm._libraryLiveState.value = ScreenFocusState()

                // Navigation happens last, after all focus state is reset, using the options from
                // SelviViaAppLambda9(3).
                currentNavController.navigate(route, SelviViaAppLambda9(3))
            }
            else -> {
                val personId = obj as Int
                // Focus is saved before leaving so this root can restore it later; id 7 navigates
                // to "person/7".
                vm.commitFocusStateForRoute(routeRoot)
                currentNavController.navigate("person/" + personId)
            }
        }
        return Unit
    }
}
