/*
 * Lets one list mix actors, directors and producers; both crew variants wrap CrewMember, so the
 * subclass alone marks the role.
 */
package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.domain.stremio.CastMember
import app.selvivia.androidtv.domain.stremio.CrewMember

sealed class CastRowItem {
    data class Actor(val member: CastMember) : CastRowItem()
    data class Director(val member: CrewMember) : CastRowItem()
    data class Producer(val member: CrewMember) : CastRowItem()
}
