/*
 * Packs the arguments of one of three composables into a single object and replays them when
 * invoked. Each constructor puts its values into shared untyped slots, whatever the slot names
 * say, and sets classId. Invoke then casts the slots back and calls the matching composable.
 * Constructors and invoke branches must therefore change together.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.components.GlassCenteredModal
import app.selvivia.androidtv.ui.components.GlassTier

// Shared by three composables; classId selects which one is shown with the stored arguments.
internal class EditProfileScreenLambda {
    /**
     * 0 for the profile editor, 1 for the centered modal and 2 for the option picker. Each
     * constructor sets it once.
     */
    private val classId: Int
    private val `$profile`: Any
    private val `$profileCount`: Int
    /**
     * Holds the one single-argument callback that the chosen composable takes: the profile update,
     * the modal action or the picker selection.
     */
    private val `$onUpdateProfile`: Function1<*, *>
    private val `$onDeleteProfile`: Any
    private val `$onSetPin`: Any
    private val `$onRemovePin`: Any
    private val `$onBack`: () -> Unit

    /**
     * Picker form. Title, options and the selected value go into the profile, delete and remove
     * slots, and the modifier goes into onSetPin.
     */
    constructor(title: String, options: List<String>, selected: String, onSelect: (String) -> Unit, onBack: () -> Unit, modifier: Modifier) {
        classId = 2
        `$profile` = title
        `$onDeleteProfile` = options
        `$onRemovePin` = selected
        `$onUpdateProfile` = onSelect
        `$onBack` = onBack
        `$onSetPin` = modifier
        // Only the profile screen uses the count.
        `$profileCount` = 0
    }

    constructor(profile: Profile, profileCount: Int, onUpdateProfile: (Profile) -> Unit, onDeleteProfile: (String) -> Unit, onSetPin: (String, String) -> Unit, onRemovePin: (String) -> Unit, onBack: () -> Unit) {
        classId = 0
        `$profile` = profile
        `$profileCount` = profileCount
        `$onUpdateProfile` = onUpdateProfile
        `$onDeleteProfile` = onDeleteProfile
        `$onSetPin` = onSetPin
        `$onRemovePin` = onRemovePin
        `$onBack` = onBack
    }

    /**
     * Modal form. Tier, focus requester, modifier and content go into the profile, delete, remove
     * and set slots.
     */
    constructor(onBack: () -> Unit, tier: GlassTier, focusRequester: FocusRequester, onAction: (String) -> Unit, modifier: Modifier, content: @Composable BoxScope.() -> Unit) {
        classId = 1
        `$onBack` = onBack
        `$profile` = tier
        `$onDeleteProfile` = focusRequester
        `$onUpdateProfile` = onAction
        `$onRemovePin` = modifier
        `$onSetPin` = content
        // Only the profile screen uses the count.
        `$profileCount` = 0
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (classId) {
            // Casts to function types check only the arity at runtime. A callback stored in the
            // wrong slot therefore fails only when it is called.
            0 -> EditProfileScreen(`$profile` as Profile, `$profileCount`, `$onUpdateProfile` as (Profile) -> Unit, `$onDeleteProfile` as (String) -> Unit, `$onSetPin` as (String, String) -> Unit, `$onRemovePin` as (String) -> Unit, `$onBack`)
            1 -> GlassCenteredModal(`$onBack`, `$profile` as GlassTier, `$onDeleteProfile` as FocusRequester, `$onUpdateProfile` as (String) -> Unit, `$onRemovePin` as Modifier, `$onSetPin` as @Composable BoxScope.() -> Unit)
            else -> OptionPickerPane(`$profile` as String, `$onDeleteProfile` as List<String>, `$onRemovePin` as String, `$onUpdateProfile` as (String) -> Unit, `$onBack`, `$onSetPin` as Modifier)
        }
    }
}
