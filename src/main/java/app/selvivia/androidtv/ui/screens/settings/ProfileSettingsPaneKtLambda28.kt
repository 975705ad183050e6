/*
 * Draws one of three rows in a lazy profile settings list, chosen by classId: 0 is the display
 * name, 1 is the avatar and any other id is the color. Each row reads its label from string
 * resources and picks a FocusRequester. It keeps an edit callback built from onEdit and
 * pendingFocus in the composer's remembered slots, along with a select callback from
 * ProfileSettingsPaneKtLambda1. It then passes all of this to SettingRow with onClear. The
 * remembered slots are read in a fixed order on every pass, so adding or reordering remember steps
 * changes which stored value each step gets back.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.stringResource

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.screens.details.DetailsScreenKtLambda32

/**
 * focusedKey is read as String?, so it must hold a string or null or the cast fails. pendingFocus
 * is only passed on to the edit callbacks.
 */
class ProfileSettingsPaneKtLambda28(
    private val profile: Profile,
    private val onEdit: (Any?) -> Unit,
    private val onClear: () -> Unit,
    private val onSelect: (Any?) -> Unit,
    private val pendingFocus: MutableState<*>,
    private val nameFocus: FocusRequester,
    private val fallbackFocus: FocusRequester,
    private val focusedKey: MutableState<*>,
    private val classId: Int = 0,
) : Function3<LazyItemScopeImpl, GapComposer, Int, Unit> {

    /**
     * Takes the same values with profile moved to the end and forwards them in field order.
     */
    constructor(
        onEdit: (Any?) -> Unit,
        onClear: () -> Unit,
        onSelect: (Any?) -> Unit,
        pendingFocus: MutableState<*>,
        nameFocus: FocusRequester,
        fallbackFocus: FocusRequester,
        focusedKey: MutableState<*>,
        profile: Profile,
        classId: Int,
    ) : this(profile, onEdit, onClear, onSelect, pendingFocus, nameFocus, fallbackFocus, focusedKey, classId)

    override fun invoke(impl: LazyItemScopeImpl, composer: GapComposer, intValue: Int) {
        when (classId) {
            0 -> {
                // The body runs only when shouldExecute agrees. Its second argument is false only
                // when bit 0x10 of intValue is set and bit 0x01 is clear, so 16 gives false while
                // 17 or 0 give true.
                if (composer.shouldExecute(intValue and 1, (intValue and 0x11) != 16)) {
                    val s = stringResource(R.string.settings_profile_display_name, composer)
                    val name = profile.name
                    val changed = composer.changed(onEdit)
                    var rememberedValue = composer.rememberedValue()
                    val empty = Composer.Empty
                    // The edit callback is rebuilt only on the first pass, when the slot still
                    // holds Composer.Empty, or when onEdit is a different instance. Otherwise the
                    // stored callback is reused, so SettingRow gets the same object on every pass.
                    if (changed || rememberedValue === empty) {
                        rememberedValue = DetailsScreenKtLambda32(onEdit, pendingFocus, 14)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    val function0 = rememberedValue as Function0<Unit>
                    // The name row takes its requester when it holds the focus key, or the fallback when no key is set.
                    val value = focusedKey.value as String?
                    val requesterFor = if (value == "name") nameFocus else if (value == null) fallbackFocus else null
                    // The second slot follows the same rule keyed on onSelect, and id 22 makes the
                    // callback report "name".
                    val changed2 = composer.changed(onSelect)
                    var rememberedValue2 = composer.rememberedValue()
                    if (changed2 || rememberedValue2 === empty) {
                        rememberedValue2 = ProfileSettingsPaneKtLambda1(22, onSelect)
                        composer.updateRememberedValue(rememberedValue2)
                    }
                    val function02 = rememberedValue2 as Function0<Unit>
                    // The name row passes profile.name as its value and no extra composable,
                    // unlike the avatar and color rows, which pass an empty string plus a
                    // composable.
                    SettingRow(
                        s,
                        name,
                        function0,
                        null,
                        null,
                        requesterFor,
                        onClear,
                        function02,
                        true,
                        false,
                        null,
                        false,
                        composer,
                        0x6000000,
                        0,
                        3608,
                    )
                    // Returning here means skipToGroupEnd runs only on a pass where the body did
                    // not execute.
                    return
                }
                // When the body is skipped, the group is left as it was last drawn.
                composer.skipToGroupEnd()
            }
            1 -> {
                if (composer.shouldExecute(intValue and 1, (intValue and 0x11) != 16)) {
                    val s2 = stringResource(R.string.settings_profile_avatar, composer)
                    val changed3 = composer.changed(onEdit)
                    var rememberedValue3 = composer.rememberedValue()
                    val empty2 = Composer.Empty
                    if (changed3 || rememberedValue3 === empty2) {
                        // This row uses id 13, while the name row uses 14 and the color row 15, so
                        // each row builds its edit callback with its own id.
                        rememberedValue3 = DetailsScreenKtLambda32(onEdit, pendingFocus, 13)
                        composer.updateRememberedValue(rememberedValue3)
                    }
                    val function03 = rememberedValue3 as Function0<Unit>
                    // Unlike the name row, which picks its requester inline, this row asks
                    // requesterFor using both candidate requesters and the key "avatar".
                    val requesterFor2 = requesterFor(
                        nameFocus,
                        fallbackFocus,
                        focusedKey,
                        "avatar",
                    )
                    val changed4 = composer.changed(onSelect)
                    var rememberedValue4 = composer.rememberedValue()
                    if (changed4 || rememberedValue4 === empty2) {
                        // Id 20 makes the select callback report "avatar" to onSelect.
                        rememberedValue4 = ProfileSettingsPaneKtLambda1(20, onSelect)
                        composer.updateRememberedValue(rememberedValue4)
                    }
                    val function04 = rememberedValue4 as Function0<Unit>
                    // The composable is remembered under a fixed key, and variant 0 of
                    // ProfileSettingsPaneKtLambda46 is built from the current profile.
                    val rememberComposableLambda = rememberComposableLambda(
                        -16214571,
                        composer,
                        ProfileSettingsPaneKtLambda46(profile, 0),
                    )
                    // The flag words differ from the name row's because this call also passes a
                    // composable and false where the name row passes true.
                    SettingRow(
                        s2,
                        "",
                        function03,
                        null,
                        null,
                        requesterFor2,
                        onClear,
                        function04,
                        false,
                        false,
                        rememberComposableLambda,
                        false,
                        composer,
                        0x30,
                        6,
                        2840,
                    )
                    return
                }
                composer.skipToGroupEnd()
            }
            else -> {
                if (composer.shouldExecute(intValue and 1, (intValue and 0x11) != 16)) {
                    val s3 = stringResource(R.string.settings_profile_color, composer)
                    val changed5 = composer.changed(onEdit)
                    var rememberedValue5 = composer.rememberedValue()
                    val empty3 = Composer.Empty
                    if (changed5 || rememberedValue5 === empty3) {
                        // This row follows the avatar row's steps, with id 15 for the edit
                        // callback.
                        rememberedValue5 = DetailsScreenKtLambda32(onEdit, pendingFocus, 15)
                        composer.updateRememberedValue(rememberedValue5)
                    }
                    val function05 = rememberedValue5 as Function0<Unit>
                    // The requester comes from requesterFor with the key "color".
                    val requesterFor3 = requesterFor(
                        nameFocus,
                        fallbackFocus,
                        focusedKey,
                        "color",
                    )
                    val changed6 = composer.changed(onSelect)
                    var rememberedValue6 = composer.rememberedValue()
                    if (changed6 || rememberedValue6 === empty3) {
                        // Id 23 makes the select callback report "color", and id 26 would report
                        // the same key.
                        rememberedValue6 = ProfileSettingsPaneKtLambda1(23, onSelect)
                        composer.updateRememberedValue(rememberedValue6)
                    }
                    val function06 = rememberedValue6 as Function0<Unit>
                    // Variant 1 of ProfileSettingsPaneKtLambda46 is built from profile under its
                    // own fixed key, separate from the avatar row's key.
                    val rememberComposableLambda2 = rememberComposableLambda(
                        -1081181802,
                        composer,
                        ProfileSettingsPaneKtLambda46(profile, 1),
                    )
                    // The trailing arguments match the avatar row, and only the label, callbacks,
                    // requester and composable differ.
                    SettingRow(
                        s3,
                        "",
                        function05,
                        null,
                        null,
                        requesterFor3,
                        onClear,
                        function06,
                        false,
                        false,
                        rememberComposableLambda2,
                        false,
                        composer,
                        0x30,
                        6,
                        2840,
                    )
                    return
                }
                composer.skipToGroupEnd()
            }
        }
    }
}
