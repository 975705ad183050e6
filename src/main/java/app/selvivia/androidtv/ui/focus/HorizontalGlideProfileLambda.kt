/*
 * A ProfileSettings transform that returns a copy with liveCategories replaced by the given list
 * and every other field kept.
 */
package app.selvivia.androidtv.ui.focus

import app.selvivia.androidtv.domain.model.ProfileSettings

class HorizontalGlideProfileLambda(val categories: List<String>) : Function1<ProfileSettings, ProfileSettings> {
    override fun invoke(it: ProfileSettings): ProfileSettings {
        return it.copy(
            liveCategories = categories,
        )
    }
}
