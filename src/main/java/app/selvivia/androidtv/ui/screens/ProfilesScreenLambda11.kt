package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.domain.model.Profile

// Variant 0 passes the profile id, the other variant the profile itself.
class ProfilesScreenLambda11(
    private val onSelect: Function1<*, *>,
    private val profile: Profile,
    private val classId: Int
) : () -> Unit {
    /**
     * Variant 0 hands only profile.id to onSelect. Any other classId hands over the whole Profile.
     * The cast means onSelect must accept that argument type.
     */
    override fun invoke() {
        val callback = onSelect as (Any?) -> Any?
        when (classId) {
            0x0 -> {
                val id = profile.id
                callback(id)
            }
            else -> callback(profile)
        }
    }
}
