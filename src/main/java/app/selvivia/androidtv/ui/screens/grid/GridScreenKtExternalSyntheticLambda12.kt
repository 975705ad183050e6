/*
 * Forwards a type, id and preview to one of two navigation actions, chosen by classId. Both paths
 * set the grid view model's returnToGrid to true first. ClassId 0 opens details and any other
 * value plays a trailer.
 */
package app.selvivia.androidtv.ui.screens.grid

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.PosterContextNavActions

class GridScreenKtExternalSyntheticLambda12(
    @JvmField val viewModel: GridScreenViewModel,
    @JvmField val navActions: PosterContextNavActions,
    @JvmField val classId: Int
) : Function3<Any?, Any?, Any?, Unit> {

    override fun invoke(type: Any?, id: Any?, meta: Any?) {
        val typeValue = type as String
        val idValue = id as String
        when (classId) {
            0 -> {
                // The details path accepts a null preview. The trailer path casts to non-null
                // MetaPreview, so a null preview fails with an exception there.
                val preview = meta as MetaPreview?
                viewModel.returnToGrid = true
                navActions.viewDetails.invoke(typeValue, idValue, preview)
            }
            else -> {
                val preview = meta as MetaPreview
                viewModel.returnToGrid = true
                navActions.playTrailer.invoke(typeValue, idValue, preview)
            }
        }
    }
}
