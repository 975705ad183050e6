package app.selvivia.androidtv.ui.components

/** The title a list picker adds to a list, with what a new library entry needs. */
data class ListPickerItem(
    val id: String,
    val type: String?,
    val name: String?,
    val poster: String?,
    val derivedAge: Int? = null,
)

/** The providers a new list can be created on: those whose personal lists are synced. */
fun providerListTargets(settings: app.selvivia.androidtv.domain.model.ProviderSyncSettings): List<NewListTarget> =
    buildList {
        if (settings.trakt?.personalLists == true) add(NewListTarget.TRAKT)
        if (settings.mdblist?.personalLists == true) add(NewListTarget.MDBLIST)
    }
