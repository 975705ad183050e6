package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.Profile

/** Pairs the profile id with the matching profile, if any. */
internal fun pairWithProfile(id: String, source: List<Profile>): Pair<String, Profile?> =
    id to source.findProfile(id)

/** Finds the profile with the given id. */
internal fun List<Profile>.findProfile(id: String): Profile? =
    firstOrNull { it.id == id }
