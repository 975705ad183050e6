/*
 * Checks whether one addon may be queried, reports that decision to onGate first, and then sends
 * one StreamFetchOutcome to onOutcome. A blocked addon skips the fetch.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.AddonStreamGroup

internal suspend fun fetchAndReportStreams(
    addonRepository: AddonRepository,
    addon: Addon,
    type: String,
    id: String,
    onGate: suspend (String, Boolean) -> Unit,
    onOutcome: suspend (StreamFetchOutcome) -> Unit,
    seasonRelativeEpisode: Int?,
    addonNameByUrl: Map<String, String>,
) {
    val queryAllowed = addonRepository.allowsStreamQuery(addon, type, id)
    onGate(addon.url, queryAllowed)
    // This is reported as success with no group, unlike a failed fetch, whose success is false.
    if (!queryAllowed) {
        onOutcome(StreamFetchOutcome(success = true, group = null, addonUrl = addon.url))
        return
    }
    val streamResult = addonRepository.fetchStreams(
        addon.url,
        type,
        id,
        emptyMap(),
        seasonRelativeEpisode,
    )
    // A failed fetch or an empty stream list gives a null group.
    val group = streamResult.getOrNull()?.streams
        ?.takeIf { it.isNotEmpty() }
        ?.let { streams ->
            val addonUrl = addon.url
            // A blank or missing name in the map falls back to displayName.
            val addonName = addonNameByUrl[addonUrl].orEmpty().ifBlank { addonRepository.displayName(addon) }
            AddonStreamGroup(addonUrl, addonName, streams)
        }
    onOutcome(
        StreamFetchOutcome(
            success = streamResult.isSuccess,
            group = group,
            addonUrl = addon.url,
        ),
    )
}
