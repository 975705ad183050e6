/*
 * A single function object serves several profile and player callbacks, and kind picks which
 * AppViewModel action receives the argument. Kinds 0 and 2, and any kind not handled elsewhere,
 * upsert a Profile. Kind 3 deletes by id, and kind 4 sets the active profile id. Every kind except
 * 1 returns Unit.
 */
package app.selvivia.androidtv

import androidx.activity.compose.`BackHandlerKt$BackHandler$2$1$invoke$$inlined$onDispose$1`

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.AppViewModel

// Profile-related callbacks; `kind` selects the action.
class ProfileCallbacks(
    private val appViewModel: AppViewModel,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        val vm: AppViewModel = appViewModel
        return when (kind) {
            0 -> {
                vm.upsertProfile(arg as Profile)
                Unit
            }
            1 -> {
                // Player shown: stop polling while it is active.
                vm.isPlayerActive = true
                vm.pollingJob?.cancel()
                vm.pollingJob = null
                // Unlike the other kinds, this returns an object built from vm and 10 instead of
                // Unit.
                `BackHandlerKt$BackHandler$2$1$invoke$$inlined$onDispose$1`(vm, 10)
            }
            2 -> {
                vm.upsertProfile(arg as Profile)
                Unit
            }
            3 -> {
                val profileId = arg as String
                vm.deleteProfile(profileId)
                Unit
            }
            4 -> {
                vm.setActiveProfileId(arg as String)
                Unit
            }
            else -> {
                vm.upsertProfile(arg as Profile)
                Unit
            }
        }
    }
}
