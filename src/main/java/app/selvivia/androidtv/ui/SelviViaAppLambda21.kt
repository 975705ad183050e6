/*
 * Returns a value chosen by `classId`, mostly kotlinx.serialization list serializers for sync,
 * review, trailer and remote-playback types. A few ids return defaults instead: an empty map,
 * `Unit`, a default `ProfileSettings` or an empty list. Two kinds of id fail by throwing rather
 * than returning anything.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.network.SyncCatalogDefinition
import app.selvivia.androidtv.network.SyncHub
import app.selvivia.androidtv.network.SyncLayout
import app.selvivia.androidtv.network.SyncLibraryItem
import app.selvivia.androidtv.network.SyncReaction
import app.selvivia.androidtv.network.SyncReactionKey
import app.selvivia.androidtv.network.SyncSavedCollection
import app.selvivia.androidtv.network.SyncScreen
import app.selvivia.androidtv.network.SyncWatchlist
import app.selvivia.androidtv.network.TitleReview
import app.selvivia.androidtv.network.TrailerVideo
import app.selvivia.androidtv.network.UpdatedSeriesEntry
import app.selvivia.androidtv.network.WatchlistDeleteRequest
import app.selvivia.androidtv.playback.remote.RemoteMessage
import app.selvivia.androidtv.playback.remote.RemoteMessageHelloDiscriminator
import app.selvivia.androidtv.playback.remote.RemoteSubtitle
import app.selvivia.androidtv.ui.player.AudioTrackInfo

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * Several ids give equivalent results: 1, 2, 3, 7 and 25 each give a list-of-String serializer, 5
 * and 18 a `SyncWatchlist` list serializer, and 15 and 16 a `TrailerVideo` list serializer; each
 * call builds a new serializer instance.
 */
class SelviViaAppLambda21(val classId: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        when (this.classId) {
            0 -> return emptyMap<Any?, Any?>()
            1 -> return ListSerializer(String.serializer())
            2 -> return ListSerializer(String.serializer())
            3 -> return ListSerializer(String.serializer())
            4 -> return ListSerializer(SyncLibraryItem.serializer())
            5 -> return ListSerializer(SyncWatchlist.serializer())
            6 -> return ListSerializer(SyncSavedCollection.serializer())
            7 -> return ListSerializer(String.serializer())
            8 -> return ListSerializer(SyncCatalogDefinition.serializer())
            9 -> return ListSerializer(SyncScreen.serializer())
            10 -> return ListSerializer(SyncLayout.serializer())
            11 -> return ListSerializer(SyncHub.serializer())
            12 -> return ListSerializer(SyncReaction.serializer())
            13 -> return ListSerializer(SyncReactionKey.serializer())
            14 -> return ListSerializer(TitleReview.serializer())
            15 -> return ListSerializer(TrailerVideo.serializer())
            16 -> return ListSerializer(TrailerVideo.serializer())
            17 -> return ListSerializer(UpdatedSeriesEntry.serializer())
            18 -> return ListSerializer(SyncWatchlist.serializer())
            19 -> return ListSerializer(WatchlistDeleteRequest.serializer())
            // Ids 20 and 21 return object serializers for the `RemoteMessage.Pause` and
            // `RemoteMessage.Play` singletons under the serial names "pause" and "play", each
            // carrying a `RemoteMessageHelloDiscriminator(0)` annotation.
            20 -> return ObjectSerializer(
                "pause",
                RemoteMessage.Pause,
                arrayOf<Annotation>(RemoteMessageHelloDiscriminator(0))
            )
            21 -> return ObjectSerializer(
                "play",
                RemoteMessage.Play,
                arrayOf<Annotation>(RemoteMessageHelloDiscriminator(0))
            )
            22 -> return ListSerializer(AudioTrackInfo.serializer())
            23 -> return ListSerializer(RemoteSubtitle.serializer())
            24 -> return Unit
            25 -> return ListSerializer(String.serializer())
            26 -> return ProfileSettings()
            // Id 27 and every id above 28 throw `IllegalStateException` when invoked, so code
            // holding such an instance fails only once it calls it, not when the instance is
            // created.
            27 -> throw IllegalStateException("No LibraryActions provided")
            28 -> return emptyList<Any?>()
            else -> throw IllegalStateException("No WatchlistActions provided")
        }
    }
}
