/*
 * Applies one edited value to a copy of profile, reports the copy through onChange, and then names
 * the finished field through onDone. classId picks name, avatar or color.
 */
package app.selvivia.androidtv.ui.screens.settings

import app.selvivia.androidtv.domain.model.Profile

class ProfileSettingsPaneKtLambda24(
    private val profile: Profile,
    private val onChange: (Profile) -> Unit,
    private val onDone: (String) -> Unit,
    private val classId: Int = 0,
) : Function1<Any?, Unit> {

    /**
     * Takes the same values with onChange first and forwards them in field order.
     */
    constructor(
        onChange: (Profile) -> Unit,
        profile: Profile,
        onDone: (String) -> Unit,
        classId: Int,
    ) : this(profile, onChange, onDone, classId)

    override fun invoke(value: Any?) {
        when (classId) {
            0 -> {
                var newName = value as String
                // If the name is unchanged, onChange is skipped but onDone("name") still runs. For
                // example, entering "Kids" on a profile already named "Kids" only calls onDone.
                if (newName != profile.name) {
                    onChange(profile.copy(name = newName))
                }
                onDone("name")
                return
            }
            1 -> {
                onChange(profile.copy(avatar = value as String))
                onDone("avatar")
                return
            }
            else -> {
                // value must be a Long here, and a wrong type or null throws before either
                // callback runs.
                onChange(profile.copy(color = value as Long))
                onDone("color")
                return
            }
        }
    }
}
