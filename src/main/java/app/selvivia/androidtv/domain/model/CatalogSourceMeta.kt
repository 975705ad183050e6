package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Type-specific source metadata, serialized as JSON with a `kind`
 * discriminator that selects the concrete variant.
 */
@Serializable
@JsonClassDiscriminator("kind")
sealed interface CatalogSourceMeta {

    /**
     * One addon catalog, identified by [transportUrl], [addonId] and
     * [catalogId].
     *
     * [addonName] is the addon's display name. [extra] and [genres]
     * default to empty lists.
     */
    @Serializable
    @SerialName("addon")
    data class Addon(
        val transportUrl: String,
        val addonName: String,
        val addonId: String,
        val catalogId: String,
        val type: String,
        val extra: List<AddonExtra> = emptyList(),
        val genres: List<String> = emptyList(),
    ) : CatalogSourceMeta

    /**
     * Hub catalog source. [items] are the hub entries the source
     * carries, and [presetOrder] their order.
     *
     * [tileShape] defaults to `"landscape"`.
     */
    @Serializable
    @SerialName("hub")
    data class Hub(
        val items: List<HubItem> = emptyList(),
        val presetOrder: List<String> = emptyList(),
        val tileShape: String = "landscape",
    ) : CatalogSourceMeta

    /**
     * Tracking source; carries no data of its own.
     */
    @Serializable
    @SerialName("tracking")
    data object Tracking : CatalogSourceMeta

    /**
     * Keyword source. [keywords] and optional [genres] select the items,
     * and an optional [yearFrom]/[yearTo] range further narrows the set.
     */
    @Serializable
    @SerialName("keyword")
    data class Keyword(
        val keywords: List<Int> = emptyList(),
        val genres: List<Int> = emptyList(),
        val yearFrom: Int? = null,
        val yearTo: Int? = null,
    ) : CatalogSourceMeta
}
