/*
 * Renders either the profiles screen or the settings screen, chosen by a variant fixed at
 * construction. Each public constructor sets the variant and stores its two variant-specific
 * values in shared untyped fields, which invoke casts back before use. Both branches follow the
 * same pattern: each callback is built from the captured model or controller, stored with
 * updateRememberedValue, and rebuilt only when its keys change, and then all of them are passed to
 * the screen. Slots are read in order, so the sequence of remember blocks in each branch must stay
 * the same between compositions.
 */
package app.selvivia.androidtv.ui

import androidx.compose.animation.AnimatedContentScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda4`
import androidx.navigation.NavBackStackEntry
import androidx.tv.material3.`ButtonKt$$ExternalSyntheticLambda3`
import app.selvivia.androidtv.`MainActivity$$ExternalSyntheticLambda19`
import app.selvivia.androidtv.`MainActivity$$ExternalSyntheticLambda20`
import app.selvivia.androidtv.`MainActivity$$ExternalSyntheticLambda6`
import app.selvivia.androidtv.`MainActivity$onCreate$2$1$12$1`
import app.selvivia.androidtv.`MainActivity$onCreate$2$1$13$1`
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.screens.ProfilesScreen
import app.selvivia.androidtv.ui.screens.settings.SettingsScreen
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import kotlin.jvm.functions.Function4

/**
 * Content of two destinations sharing one class: variant 0 renders the profiles screen, variant 1
 * the settings screen. Which captured values [callbackOrSettings] and [stateOrFocus] hold depends
 * on the variant.
 */
class SelviViaAppLambda59 private constructor(
    val variant: Int,
    val profile: Profile,
    val appModel: AppViewModel,
    val callbackOrSettings: Any,
    val controller: RootPreservingNavHostController,
    val stateOrFocus: Any,
) : Function4<AnimatedContentScopeImpl, NavBackStackEntry, GapComposer, Int, Unit> {

    /**
     * Profiles variant: the callback goes into callbackOrSettings and the UI state into
     * stateOrFocus, and branch 0 of invoke reads them back in that pairing.
     */
    constructor(
        profile: Profile,
        appModel: AppViewModel,
        action: () -> Unit,
        controller: RootPreservingNavHostController,
        uiState: MutableState<AppUiState>,
    ) : this(0, profile, appModel, action, controller, uiState)

    /**
     * Settings variant: the settings model and the focus model fill the shared fields. Because the
     * primary constructor is private, these two constructors are the only way to set variant, so
     * the casts in invoke match what was stored.
     */
    constructor(
        settingsModel: SettingsViewModel,
        focusModel: FocusStateViewModel,
        controller: RootPreservingNavHostController,
        appModel: AppViewModel,
        profile: Profile,
    ) : this(1, profile, appModel, settingsModel, controller, focusModel)

    /**
     * Any variant other than 0 takes the settings branch; the two constructors only ever set 0 or
     * 1.
     */
    override fun invoke(scope: AnimatedContentScopeImpl, entry: NavBackStackEntry, composer: GapComposer, changedFlags: Int) {
        when (variant) {
            0 -> {
                // The cast back to () -> Unit matches what the profiles constructor stored.
                val action: () -> Unit = unchecked(callbackOrSettings)
                val uiState = stateOrFocus as MutableState<*>
                // Reading uiState.value during composition subscribes this destination to the
                // state, so a change to the profile list recomposes it with the new list.
                val profiles = (uiState.value as AppUiState).profiles
                val id = profile.id
                val model = appModel
                // Each callback in this branch is keyed on the AppViewModel by reference. A new
                // model instance rebuilds all of them, while recompositions with the same instance
                // reuse the stored objects.
                val changedInstance = composer.changedInstance(model)
                var appAction7 = composer.rememberedValue()
                // rememberedValue returns Empty for a slot not yet written, so every block below
                // also runs on first composition.
                val empty = Composer.Companion.Empty
                if (changedInstance || appAction7 === empty) {
                    appAction7 = `MainActivity$$ExternalSyntheticLambda6`(model, 7)
                    composer.updateRememberedValue(appAction7)
                }
                // The change check is repeated for each block because every changedInstance call
                // consumes its own slot; reusing the first result would put later slot reads out
                // of step.
                val changedInstance1 = composer.changedInstance(model)
                var appTask4 = composer.rememberedValue()
                if (changedInstance1 || appTask4 === empty) {
                    appTask4 = `MainActivity$onCreate$2$1$12$1`(model, null, 4)
                    composer.updateRememberedValue(appTask4)
                }
                val changedInstance2 = composer.changedInstance(model)
                var appTask13 = composer.rememberedValue()
                if (changedInstance2 || appTask13 === empty) {
                    appTask13 = `MainActivity$onCreate$2$1$13$1`(model, null, 1)
                    composer.updateRememberedValue(appTask13)
                }
                val changedInstance3 = composer.changedInstance(model)
                var appTask5 = composer.rememberedValue()
                if (changedInstance3 || appTask5 === empty) {
                    appTask5 = `MainActivity$onCreate$2$1$12$1`(model, null, 5)
                    composer.updateRememberedValue(appTask5)
                }
                val changedInstance4 = composer.changedInstance(model)
                var appTask6 = composer.rememberedValue()
                if (changedInstance4 || appTask6 === empty) {
                    appTask6 = `MainActivity$onCreate$2$1$12$1`(model, null, 6)
                    composer.updateRememberedValue(appTask6)
                }
                val changedInstance5 = composer.changedInstance(model)
                var appAction8 = composer.rememberedValue()
                if (changedInstance5 || appAction8 === empty) {
                    appAction8 = `MainActivity$$ExternalSyntheticLambda6`(model, 8)
                    composer.updateRememberedValue(appAction8)
                }
                val changedInstance6 = composer.changedInstance(model)
                var appAction9 = composer.rememberedValue()
                if (changedInstance6 || appAction9 === empty) {
                    appAction9 = `MainActivity$$ExternalSyntheticLambda6`(model, 9)
                    composer.updateRememberedValue(appAction9)
                }
                // The wrapper around action is keyed with changed, which compares by equals, so an
                // equal action reuses the stored wrapper.
                val actionChanged = composer.changed(action)
                var runAction = composer.rememberedValue()
                if (actionChanged || runAction === empty) {
                    runAction = `SelviViaAppKt$$ExternalSyntheticLambda87`(action, 0)
                    composer.updateRememberedValue(runAction)
                }
                val changedInstance7 = composer.changedInstance(model)
                var appAction19 = composer.rememberedValue()
                if (changedInstance7 || appAction19 === empty) {
                    appAction19 = `MainActivity$$ExternalSyntheticLambda19`(model, 1)
                    composer.updateRememberedValue(appAction19)
                }
                val changedInstance8 = composer.changedInstance(model)
                var appAction20 = composer.rememberedValue()
                if (changedInstance8 || appAction20 === empty) {
                    appAction20 = `MainActivity$$ExternalSyntheticLambda20`(model, 1)
                    composer.updateRememberedValue(appAction20)
                }
                // `or` evaluates both checks so both slots are consumed every time; the wrapper is
                // rebuilt when either the controller or the model changes.
                val navigationChanged = composer.changedInstance(controller) or composer.changedInstance(model)
                var navigateWithModel = composer.rememberedValue()
                if (navigationChanged || navigateWithModel === empty) {
                    navigateWithModel = `SelviViaAppKt$$ExternalSyntheticLambda82`(controller, model, 1)
                    composer.updateRememberedValue(navigateWithModel)
                }
                val changedInstance9 = composer.changedInstance(controller)
                var controllerAction = composer.rememberedValue()
                if (changedInstance9 || controllerAction === empty) {
                    controllerAction = `SelviViaAppKt$$ExternalSyntheticLambda78`(controller, 5)
                    composer.updateRememberedValue(controllerAction)
                }
                // The remembered callbacks are passed by position, and the unchecked casts defer
                // any type mismatch to the point of use. Reordering the blocks above therefore
                // means reordering these arguments too.
                ProfilesScreen(
                    profiles,
                    id,
                    unchecked(appAction7),
                    unchecked(appTask4),
                    unchecked(appTask13),
                    unchecked(appTask5),
                    unchecked(appTask6),
                    unchecked(appAction8),
                    unchecked(appAction9),
                    unchecked(runAction),
                    unchecked(appAction19),
                    unchecked(appAction20),
                    unchecked(navigateWithModel),
                    unchecked(controllerAction),
                    composer,
                    0
                )
            }
            else -> {
                // These casts rely on the settings constructor having stored a SettingsViewModel
                // and a FocusStateViewModel; any other content would throw ClassCastException
                // here.
                val settingsModel = callbackOrSettings as SettingsViewModel
                val focusModel = stateOrFocus as FocusStateViewModel
                // This callback is keyed only on the controller instance, so a new app model alone
                // does not rebuild it.
                val changedInstance = composer.changedInstance(controller)
                var controllerAction = composer.rememberedValue()
                val empty = Composer.Companion.Empty
                if (changedInstance || controllerAction === empty) {
                    controllerAction = `SelviViaAppKt$$ExternalSyntheticLambda78`(controller, 0)
                    composer.updateRememberedValue(controllerAction)
                }
                val model = appModel
                val changedInstance1 = composer.changedInstance(model)
                var appAction6 = composer.rememberedValue()
                if (changedInstance1 || appAction6 === empty) {
                    appAction6 = `MainActivity$$ExternalSyntheticLambda6`(model, 6)
                    composer.updateRememberedValue(appAction6)
                }
                val changedInstance2 = composer.changedInstance(model)
                // profile is compared with equals, so a profile with changed fields rebuilds the
                // callback that captures it, while an equal one keeps the stored instance.
                val profileChanged = changedInstance2 or composer.changed(profile)
                var profileAction = composer.rememberedValue()
                if (profileChanged || profileAction === empty) {
                    profileAction = `ButtonKt$$ExternalSyntheticLambda3`(model, 20, profile)
                    composer.updateRememberedValue(profileAction)
                }
                // Uses the same keys as the block above but checks them again, because the earlier
                // checks already consumed their own slots.
                val profileChanged1 = composer.changedInstance(model) or composer.changed(profile)
                var profileUpdate = composer.rememberedValue()
                if (profileChanged1 || profileUpdate === empty) {
                    profileUpdate = `Recomposer$$ExternalSyntheticLambda4`(model, 5, profile)
                    composer.updateRememberedValue(profileUpdate)
                }
                // Both change checks always run before the test, keeping the slot sequence fixed
                // whichever one reports a change.
                val navigationChanged = composer.changedInstance(controller) or composer.changedInstance(model)
                var navigateWithModel = composer.rememberedValue()
                if (navigationChanged || navigateWithModel === empty) {
                    navigateWithModel = `SelviViaAppKt$$ExternalSyntheticLambda82`(controller, model, 0)
                    composer.updateRememberedValue(navigateWithModel)
                }
                // SettingsScreen takes both models directly and the five remembered callbacks in
                // the order they were built above.
                SettingsScreen(
                    settingsModel,
                    focusModel,
                    unchecked(controllerAction),
                    unchecked(appAction6),
                    unchecked(profileAction),
                    unchecked(profileUpdate),
                    unchecked(navigateWithModel),
                    null,
                    composer,
                    72
                )
            }
        }
    }

    // Remembered values come back untyped; the callee's parameter decides the type.
    @Suppress("UNCHECKED_CAST")
    private fun <T> unchecked(value: Any?): T = value as T
}
