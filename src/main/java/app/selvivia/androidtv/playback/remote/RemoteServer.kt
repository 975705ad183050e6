/*
 * Runs the phone remote over a TCP socket, where start launches an accept loop that gives each
 * connection its own serve coroutine. Per connection, hello, state snapshots and one-second ticks
 * go into an unlimited channel that a single writer coroutine drains, so they are written one per
 * line in queue order without blocking the producers. The read loop decodes each incoming line and
 * applies it on the main thread through handle. snapshot keeps the last state sent so subtitle
 * picks can be matched against it.
 */
package app.selvivia.androidtv.playback.remote

import android.os.Build
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.playback.PlaybackFacade
import app.selvivia.androidtv.ui.player.AudioTrackInfo
import app.selvivia.androidtv.utils.AppLog
import java.io.BufferedWriter
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * LAN remote-control server: a TCP socket that speaks one JSON [RemoteMessage] per line. A phone
 * that connects gets `hello`, then a `state` snapshot whenever the playback changes and a `tick`
 * every second while something plays; it sends play, pause, seek and track picks back.
 * [playback] holds the player on screen (set by the player screen while it is shown).
 */
class RemoteServer(
    private val applicationScope: CoroutineScope,
    private val snapshotProvider: () -> RemotePlayback?,
    private val name: String = Build.MODEL ?: "Android TV",
) {
    /**
     * While this is null, ticks are skipped, commands are dropped and each connection gets just
     * one state snapshot.
     */
    val playback = MutableStateFlow<PlaybackFacade?>(null)

    /**
     * A non-null value means the server is started; stop clears it so start can bind again.
     */
    private var serverSocket: ServerSocket? = null
    private var acceptJob: Job? = null
    /**
     * Written by snapshot and read by handle; it is shared by every connection, so it holds the
     * latest snapshot sent to any phone.
     */
    @Volatile private var lastSnapshot: RemotePlayback? = null

    /** Binds [port] (0 = any free port), starts accepting phones and returns the bound port. */
    fun start(port: Int = 0): Int {
        // A repeated call ignores port: after start(0) bound 41234, start(5000) returns 41234.
        serverSocket?.let { return it.localPort }
        val socket = ServerSocket(port)
        serverSocket = socket
        acceptJob = applicationScope.launch(Dispatchers.IO) {
            while (isActive) {
                // accept throws once stop closes the socket, which ends this loop.
                val phone = try { socket.accept() } catch (e: IOException) { break }
                // Each connection is a child of acceptJob, so cancelling acceptJob also cancels
                // every connection.
                launch { serve(phone) }
            }
        }
        AppLog.w("TvRemote", "Remote server listening on port ${socket.localPort}", null)
        return socket.localPort
    }

    fun stop() {
        acceptJob?.cancel()
        runCatching { serverSocket?.close() }
        serverSocket = null
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private suspend fun serve(socket: Socket) = coroutineScope {
        val phone = socket.remoteSocketAddress.toString()
        // With unlimited capacity, trySend fails only after close, which is why its results are
        // ignored.
        val out = Channel<RemoteMessage>(Channel.UNLIMITED)
        val writer = socket.getOutputStream().bufferedWriter(Charsets.UTF_8)
        val writeJob = launch { writeMessages(writer, socket, out, phone) }
        // Cancellation cannot interrupt a blocked readLine, so closing the socket here on
        // cancellation makes readLine fail and ends the read loop.
        val closeJob = launch { try { awaitCancellation() } finally { runCatching { socket.close() } } }
        // Queued before any producer starts, so hello is always the first line written.
        out.trySend(RemoteMessage.Hello(name))
        val stateJob = launch {
            // onStart sends a snapshot as soon as a facade appears, then one per nudge; a null
            // facade yields a single snapshot.
            playback.flatMapLatest { facade -> facade?.remoteNudges?.onStart { emit(Unit) } ?: flowOf(Unit) }
                .collect { out.trySend(RemoteMessage.State(withContext(Dispatchers.Main) { snapshot() })) }
        }
        val tickJob = launch {
            while (isActive) {
                delay(1_000L)
                // tick returns null when no player is shown, and then nothing is sent.
                withContext(Dispatchers.Main) { tick() }?.let { out.trySend(it) }
            }
        }
        try {
            val reader = socket.getInputStream().bufferedReader(Charsets.UTF_8)
            while (isActive) {
                // A null from readLine means the phone closed its side.
                val line = withContext(Dispatchers.IO) { reader.readLine() } ?: break
                if (line.isBlank()) continue
                // A malformed line is logged and skipped, and the connection stays open.
                val message = runCatching { NetworkClients.json.decodeFromString(RemoteMessage.serializer(), line) }
                    .onFailure { AppLog.w("TvRemote", "Bad message from $phone: ${it.message}", null) }
                    .getOrNull() ?: continue
                withContext(Dispatchers.Main) { handle(message) }
            }
        } catch (e: IOException) {
            AppLog.w("TvRemote", "Read from phone $phone failed — ${e.message}", null)
        } finally {
            // The producers stop first; closing the channel lets the writer drain what is queued,
            // and join waits for that before the socket closes.
            closeJob.cancel()
            stateJob.cancel()
            tickJob.cancel()
            out.close()
            writeJob.join()
            runCatching { socket.close() }
        }
    }

    private suspend fun writeMessages(writer: BufferedWriter, socket: Socket, channel: Channel<RemoteMessage>, phone: String) =
        withContext(Dispatchers.IO) {
            try {
                for (msg in channel) {
                    writer.write(NetworkClients.json.encodeToString(RemoteMessage.serializer(), msg))
                    writer.write("\n")
                    writer.flush()
                }
            } catch (e: IOException) {
                AppLog.w("TvRemote", "Write to phone $phone failed — ${e.message}", null)
                // Closing the socket makes the blocked read fail too, so the whole connection
                // ends.
                runCatching { socket.close() }
            }
        }

    private fun snapshot(): RemotePlayback? = snapshotProvider().also { lastSnapshot = it }

    private fun tick(): RemoteMessage.Tick? {
        val player = playback.value?.session?.player?.value ?: return null
        return RemoteMessage.Tick(
            positionMs = player.currentPosition.coerceAtLeast(0L),
            durationMs = player.duration.coerceAtLeast(0L),
            isPlaying = player.isPlaying,
            isBuffering = player.playbackState == androidx.media3.common.Player.STATE_BUFFERING,
        )
    }

    /** Applies a phone's command to the player on screen; messages only the TV sends are ignored. */
    internal fun handle(message: RemoteMessage) {
        val facade = playback.value ?: return
        val player = facade.session.player.value ?: return
        // A subtitle pick is matched by id against lastSnapshot, so a null id or an id absent from
        // that snapshot picks null.
        when (message) {
            RemoteMessage.Play -> player.play()
            RemoteMessage.Pause -> player.pause()
            is RemoteMessage.Seek -> facade.remoteSeek(player, message.positionMs)
            is RemoteMessage.PickAudio ->
                facade.onAudioTrackPicked(AudioTrackInfo(message.groupIndex, message.trackIndexInGroup, ""))
            is RemoteMessage.PickSubtitle -> facade.onSubtitleTrackPicked(
                message.id?.let { id -> lastSnapshot?.subtitles?.firstOrNull { it.id == id }?.toSubtitle() }
            )
            is RemoteMessage.Hello, is RemoteMessage.Tick, is RemoteMessage.State -> Unit
        }
    }
}

/**
 * The fields are passed by position, so their order must match Subtitle's constructor.
 */
private fun RemoteSubtitle.toSubtitle() =
    Subtitle(id, url, lang, isForced, isHearingImpaired, isCommentary, addonName, name, addonSubtitleId)
