// A stand-in for an addon server (the addon protocol the app speaks: manifest.json, catalog with
// skip/genre/search extras, meta, stream, subtitles, person meta and combined credits), answering
// from StandInData, plus the stream, subtitle and art files its answers point at. Test scope only.
package app.selvivia.androidtv.stubs

import java.io.Closeable
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class AddonStandIn : Closeable {
    private val server = MockWebServer()

    /** Base URL without a trailing slash; the manifest is at "$url/manifest.json". */
    val url: String get() = server.url("/").toString().trimEnd('/')

    /** The paths asked for, in order: the app's addon calls and the player's media reads. */
    val requestedPaths = java.util.concurrent.CopyOnWriteArrayList<String>()

    fun start(): AddonStandIn = apply {
        server.dispatcher = dispatcher { req ->
            requestedPaths += req.path.orEmpty()
            // Any path the protocol does not answer gets a fixed 404. The method is never looked
            // at, so any verb on a known path gets the same answer.
            AddonProtocol.answer(req, url) ?: fail(404, "Not found")
        }
        server.start()
    }

    override fun close() = server.shutdown()
}

/** The addon protocol over StandInData; the backend stand-in also answers meta paths with it. */
object AddonProtocol {
    const val ADDON_ID = "example.standin"
    private const val PAGE = 20

    fun manifest() = obj(
        "id" to ADDON_ID, "version" to "1.0.0", "name" to "Stand-in Addon",
        "description" to "Invented titles for tests.",
        "resources" to listOf("catalog", "meta", "stream", "subtitles"),
        "types" to listOf("movie", "series"), "idPrefixes" to listOf("tt"),
        "catalogs" to listOf("movie", "series").map { type ->
            obj("type" to type, "id" to "top", "name" to "Top ${if (type == "movie") "Movies" else "Series"}",
                "extra" to listOf(
                    obj("name" to "search"), obj("name" to "skip"),
                    obj("name" to "genre", "options" to StandInData.titles.filter { it.type == type }.flatMap { it.genres }.distinct()),
                ))
        },
    )

    /** Answers an addon path, or null when the path is none of the protocol's. */
    fun answer(req: RecordedRequest, base: String): MockResponse? {
        val p = req.segments
        if (p.isEmpty()) return null
        val last = p.last().removeSuffix(".json")
        return when {
            p == listOf("manifest.json") -> jsonAnswer(manifest())
            p[0] == "img" && p.size == 3 -> bytesAnswer(req, solidPng(p[1] + p[2], if (p[2] == "poster.png") 300 else 960, if (p[2] == "poster.png") 450 else 540), "image/png")
            // Any quality or extension under media/<id>/ serves the same silent WAV, sized to the
            // episode's or the title's runtime. A title marked mediaGone skips this branch; its
            // file name does not end in .json, so it then gets 404.
            p[0] == "media" && p.size == 3 && StandInData.title(p[1])?.mediaGone != true -> runtimeSeconds(p[1]).let { s -> bytesAnswer(req, silentWavSize(s), "audio/wav") { a, b -> silentWav(s, a, b) } }
            p[0] == "subs" && p.size == 3 -> subtitleFile(p[1], p[2].removeSuffix(".vtt"))
            // An action path only answers ok. Nothing is done, and nothing is recorded beyond
            // requestedPaths.
            p[0] == "action" && p.size == 2 -> jsonAnswer(obj("ok" to true))
            p.size == 3 && p[0] == "meta" && p[1] == "person" -> personMeta(last.toIntOrNull(), base)
            p.size == 4 && p[0] == "meta" && p[1] == "person" && last == "combined_credits" -> p[2].toIntOrNull().let { id ->
                jsonAnswer(obj("metas" to StandInData.titles.mapNotNull { t ->
                    listOfNotNull("Acting".takeIf { id in t.castIds }, "Directing".takeIf { id == t.directorId })
                        .takeIf { it.isNotEmpty() }?.let { preview(t, base) + ("departments" to it) }
                }))
            }
            !p.last().endsWith(".json") || p.size !in 3..4 -> null
            else -> {
                val id = if (p.size == 3) last else p[2]
                val extras = if (p.size == 4) extras(req.requestUrl!!.encodedPathSegments.last().removeSuffix(".json")) else emptyMap()
                when (p[0]) {
                    "catalog" -> catalog(p[1], id, extras, base)
                    "meta" -> jsonAnswer(obj("meta" to meta(StandInData.title(id)?.takeIf { it.type == p[1] } ?: fail(404, "Unknown $id"), base)))
                    "stream" -> jsonAnswer(obj("streams" to streams(p[1], id, base)))
                    "subtitles" -> jsonAnswer(obj("subtitles" to subtitles(id, base)))
                    else -> null
                }
            }
        }
    }

    /** `genre=Sci%20Fi&skip=20` → {genre: "Sci Fi", skip: "20"}. */
    private fun extras(encoded: String): Map<String, String> = encoded.split('&').filter { '=' in it }
        .associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=')) }

    private fun catalog(type: String, catalogId: String, extras: Map<String, String>, base: String): MockResponse {
        if (catalogId != "top" || type !in setOf("movie", "series")) fail(404, "Unknown catalog $type/$catalogId")
        val search = extras["search"]?.lowercase()
        val found = StandInData.titles.filter { it.type == type }
            .filter { t -> extras["genre"]?.let { it in t.genres } ?: true }
            .filter { t -> search == null || search in t.name.lowercase() || t.tags.any { search in it } }
            .sortedByDescending { it.rating }
        // skip is an item offset into the rating order: skip 20 with 45 matches gives items 21 to
        // 40.
        val skip = extras["skip"]?.toIntOrNull() ?: 0
        return jsonAnswer(obj("metas" to found.drop(skip).take(PAGE).map { preview(it, base) }))
    }

    fun art(t: Title, base: String) = mapOf(
        "poster" to "$base/img/${t.id}/poster.png", "background" to "$base/img/${t.id}/background.png",
    )

    fun preview(t: Title, base: String): Map<String, Any?> = art(t, base) + mapOf(
        "id" to t.id, "imdb_id" to t.id, "type" to t.type, "name" to t.name, "posterShape" to "poster",
        "description" to t.description, "releaseInfo" to if (t.type == "series") "${t.year}-" else "${t.year}",
        "genres" to t.genres, "imdbRating" to t.rating.toString(), "runtime" to "${t.runtimeMin} min",
        "derivedAge" to t.age, "cast" to t.castIds.mapNotNull { StandInData.person(it)?.name },
    )

    fun meta(t: Title, base: String): Map<String, Any?> = preview(t, base) + mapOf(
        "releaseDate" to "${t.year}-05-01", "certification" to if (t.age == 0) "G" else "${t.age}+",
        "ratings" to listOf(obj("source" to "imdb", "value" to t.rating.toString())),
        "credits_cast" to t.castIds.mapNotNull(StandInData::person).mapIndexed { i, p ->
            obj("id" to p.id, "name" to p.name, "character" to "Role ${i + 1}", "profile_path" to "/standin/${p.id}.png")
        },
        "trailers" to listOf(obj("source" to t.trailer)),
        "collectionTmdbId" to t.collectionId, "status" to if (t.type == "series") "Returning Series" else "Released",
        "originalLanguage" to "en",
        "videos" to t.episodes.map { e ->
            obj("id" to "${t.id}:${e.season}:${e.number}", "title" to e.title, "released" to e.released,
                "season" to e.season, "episode" to e.number, "overview" to "Episode ${e.number} of season ${e.season}.",
                "runtime" to e.runtimeMin, "thumbnail" to "$base/img/${t.id}-${e.season}-${e.number}/thumb.png")
        },
        "behaviorHints" to if (t.type == "movie") obj("defaultVideoId" to t.id) else null,
    )

    /** Two qualities per playable id (none for a title without streams); a series id must name an existing episode (tt…:S:E). */
    private fun streams(type: String, id: String, base: String): List<Any> {
        val t = StandInData.title(id)?.takeIf { it.type == type && it.hasStreams } ?: return emptyList()
        if (type == "series") {
            val (s, e) = id.split(':').drop(1).map { it.toIntOrNull() ?: return emptyList() }.takeIf { it.size == 2 } ?: return emptyList()
            StandInData.episode(t, s, e) ?: return emptyList()
        }
        return listOf("1080p", "720p").map { q ->
            val file = "${id.replace(':', '_')}-$q.mp4"
            obj("name" to "Stand-in $q", "description" to "${t.name} $q", "url" to "$base/media/${enc(id)}/$q.mp4",
                "behaviorHints" to obj("bingeGroup" to "standin-$q", "filename" to file, "videoSize" to silentWavSize(runtimeSeconds(id))))
        } + listOfNotNull(
            // One title also offers an external-action stream: its URL asks the addon to act elsewhere.
            obj("name" to "Send to phone", "description" to "${t.name} on your phone", "externalUrl" to "$base/action/${enc(id)}")
                .takeIf { t.externalAction },
        )
    }

    /** A playable id's runtime in seconds: the episode's for tt…:S:E, else the title's. */
    private fun runtimeSeconds(id: String): Int {
        val t = StandInData.title(id) ?: fail(404, "Unknown $id")
        val (s, e) = id.split(':').drop(1).map { it.toIntOrNull() } + listOf(null, null)
        return 60 * ((if (s != null && e != null) StandInData.episode(t, s, e)?.runtimeMin else null) ?: t.runtimeMin)
    }

    private fun subtitles(id: String, base: String): List<Any> =
        if (StandInData.title(id) == null) emptyList()
        else listOf("eng", "por").map { lang -> obj("id" to "$lang-$id", "url" to "$base/subs/${enc(id)}/$lang.vtt", "lang" to lang) }

    private fun subtitleFile(id: String, lang: String): MockResponse {
        val t = StandInData.title(id) ?: fail(404, "Unknown $id")
        // Each subtitle file holds the same two cues for any language; the language code shows
        // only in the first cue's text.
        val text = "WEBVTT\n\n00:00:01.000 --> 00:00:04.000\n${t.name} ($lang)\n\n00:00:05.000 --> 00:00:08.000\n${t.description}\n"
        return MockResponse().setHeader("Content-Type", "text/vtt; charset=utf-8").setBody(text)
    }

    private fun personMeta(id: Int?, base: String): MockResponse {
        val p = id?.let(StandInData::person) ?: fail(404, "Unknown person")
        return jsonAnswer(obj("meta" to obj(
            "id" to p.id, "type" to "person", "name" to p.name, "biography" to p.bio, "birthday" to p.born,
            "known_for_department" to "Acting", "profile_path" to "/standin/${p.id}.png", "poster" to "$base/img/p${p.id}/poster.png",
        )))
    }
}
