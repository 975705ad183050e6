// A stand-in for the app's own backend (every *.example placeholder host is rewritten to it) and
// for the update server (GET /app/version and the APK file it names). It keeps real in-memory
// state: registered devices and their tokens, sync accounts with profile, library, watchlists,
// saved collections, PIN, recovery email, content filters, screens and reactions, each with its
// Last-Modified. Meta paths are answered as the meta addon the app also uses the backend as, and
// the backend's own meta services (scoped credits, Continue Watching batches, updated series,
// reviews, id lists, trailer MP4s, movie collections) are computed from the stand-in data set.
// YouTube's player API is served on the same port (YouTubeStandIn). Test scope only.
package app.selvivia.androidtv.stubs

import java.io.Closeable
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class BackendStandIn(private val addonUrl: () -> String) : Closeable {
    class Device(val id: Int, val createdAt: String, var info: JsonObject, var lastSeenAt: String) {
        /** Set by an administrator: the device's handshake is then refused with 403 and this reason. */
        var blockedReason: String? = null
    }

    class Account(var profile: JsonObject) {
        /**
         * Last-Modified in epoch milliseconds. 0 means never touched, and syncPost takes that as
         * its cue to stamp an account on its first sync.
         */
        var modified = 0L
        val library = LinkedHashMap<String, JsonObject>()
        val deletedLibrary = LinkedHashMap<String, Long>()
        val watchlists = LinkedHashMap<String, JsonElement>()
        val saved = LinkedHashMap<Int, JsonObject>()
        val hidden = LinkedHashSet<String>()
        val reactions = LinkedHashMap<Pair<String, String>, JsonObject>()
        val deletedReactions = LinkedHashSet<Pair<String, String>>()
        var pin: String? = null
        var confirmedEmail: String? = null
        var pendingEmail: String? = null
        var filters: JsonObject = obj()
        val screens = mutableListOf<JsonObject>()
        val hubs = mutableListOf<JsonObject>()

        /** Last-Modified moves on by at least a second, so every change shows in the HTTP date. */
        fun touch() { modified = maxOf(nowMs() / 1000 * 1000, modified + 1000) }
    }

    private val server = MockWebServer()
    val devices = LinkedHashMap<String, Device>()
    val accounts = LinkedHashMap<String, Account>()
    val diagnostics = mutableListOf<JsonObject>()
    val registrationFailures = mutableListOf<JsonObject>()
    private val catalogIds = LinkedHashMap<String, Int>()

    /**
     * Another device's profile, there from the start, as that device made it: the profile a user
     * imports by its key (OTHER_DEVICE_KEY). It uses the addon server, searches through it (searchSource
     * "addon", a setting only the backend brings) and has no avatar or PIN; its
     * library holds two titles of the data set, the first watched a third of the way (in seconds, as the app stores it;
     * so is updatedAt, which a sync compares with the app's own edits).
     */
    private fun addOtherDevicesAccount() {
        // Its addon as that device's sync sent it: the URL with the manifest's id, name, version and resources.
        val addon = AddonProtocol.manifest().filterKeys { it in setOf("id", "name", "version", "resources") } +
            obj("url" to "${addonUrl()}/manifest.json", "enabled" to true)
        accounts[OTHER_DEVICE_KEY] = Account(obj("name" to "Mira", "addons" to listOf(addon),
            "settings" to obj("searchSource" to "addon"))).apply {
            screens += defaultScreens()
            hubs += listOf("genres", "decades").mapIndexed { i, k -> obj("id" to i + 1, "systemKey" to k, "name" to k.replaceFirstChar(Char::uppercase), "detailViewType" to "grid") }
            StandInData.titles.filter { it.id in setOf("tt9900001", "tt9900002") }.forEachIndexed { i, t ->
                val watching = if (i == 0) mapOf("duration" to t.runtimeMin * 60L, "timeOffset" to t.runtimeMin * 20L, "lastWatchedAt" to nowMs() / 1000) else mapOf()
                library[t.id] = obj("imdbId" to t.id, "type" to t.type, "name" to t.name, "inLibrary" to true, "updatedAt" to nowMs() / 1000, *watching.toList().toTypedArray())
            }
            touch()
        }
    }

    /** When the backend last refreshed each series' cached meta (epoch seconds); tests move it on. */
    val seriesCachedAt = StandInData.titles.filter { it.type == "series" }.associateTo(LinkedHashMap()) { it.id to nowMs() / 1000 }

    /**
     * What GET /app/version offers for "androidtv"; 0 (the default of the selvivia.standin.latestVersionCode
     * property) offers nothing newer than any build.
     */
    var latestVersionCode = Integer.getInteger("selvivia.standin.latestVersionCode", 0)
    /** How many APK requests the update server refuses (HTTP 503) before it serves one: selvivia.standin.apkRefusals, 0 by default. */
    var apkRefusals = Integer.getInteger("selvivia.standin.apkRefusals", 0)
    var latestVersionName = "0.9.6-beta"

    /** Base URL without a trailing slash: the value of the selvivia.backend.url property. */
    val url: String get() = server.url("/").toString().trimEnd('/')

    fun start(): BackendStandIn = apply {
        server.dispatcher = dispatcher { req -> synchronized(this) { route(req) } }
        server.start()
        addOtherDevicesAccount()
    }

    override fun close() = server.shutdown()

    private fun route(req: RecordedRequest): MockResponse {
        val p = req.segments
        val m = req.method ?: ""
        fun at(method: String, vararg path: String) =
            m == method && p.size == path.size && path.indices.all { path[it] == "*" || path[it] == p[it] }
        return when {
            at("POST", "devices", "register") -> register(req.jsonBody)
            p == listOf("devices", "me") -> me(req)
            at("POST", "diagnostics") -> ok().also { diagnostics += req.jsonBody }
            at("POST", "diagnostics", "registration-failure") -> ok().also { registrationFailures += req.jsonBody }
            at("GET", "app", "version") -> jsonAnswer(version().let { it + ("platforms" to mapOf("androidtv" to it)) })
            // apkRefusals drops by one per refused download. With 2, the first two downloads get
            // 503 and the third falls through to the APK below.
            at("GET", "app", "download", "*") && apkRefusals > 0 -> { apkRefusals--; fail(503, "Update server busy") }
            // 64 KiB a second, as over a slow line, so that the download's progress can be seen.
            at("GET", "app", "download", "*") -> bytesAnswer(req, fillerBytes(p[2], 128 * 1024), "application/vnd.android.package-archive")
                .throttleBody(16 * 1024, 250, TimeUnit.MILLISECONDS)
            at("GET", "default-addons") -> jsonAnswer(obj("addons" to listOf(
                obj("url" to "${addonUrl()}/manifest.json", "transportUrl" to "${addonUrl()}/manifest.json", "enabled" to true))))
            at("GET", "screens", "hub", "*") -> hubScreen(p[2])
            at("GET", "screens", "hub-item", "*", "*") -> itemScreen(p[2], p[3])
            at("GET", "screens", "drill-in", "*", "*") -> itemScreen(p[2], p[3])
            at("GET", "meta", "enriched", "*", "*") -> enriched(p[3].removeSuffix(".json"))
            at("GET", "meta", "collections", "*") -> collections(p[2].removeSuffix(".json"))
            at("GET", "meta", "credits", "*") -> credits(p[2], req.query("season")?.toIntOrNull(), req.query("episode")?.toIntOrNull())
            at("POST", "meta", "cw-batch") -> cwBatch(req.jsonBody)
            at("GET", "meta", "updated-series") -> jsonAnswer(obj("updatedSeries" to seriesCachedAt
                .filter { (_, at) -> at > (req.query("since")?.toLongOrNull() ?: -1) }
                .map { (id, at) -> obj("imdbId" to id, "tmdbId" to StandInData.title(id)?.tmdbId, "cachedAt" to at) }))
            at("GET", "meta", "reviews", "*", "*") -> reviews(p[3], req.query("sort") ?: "likes", req.query("page")?.toIntOrNull() ?: 1)
            at("GET", "youtube", "stream", "*") -> youtubeStream(p[2])
            at("GET", "meta", "lookup", "*", "*") ->
                jsonAnswer(obj("imdb_id" to (StandInData.title(p[3].removeSuffix(".json"))?.id ?: fail(404, "No IMDb id"))))
            at("GET", "youtube", "trailer", "v2") -> trailer(req.query("imdb_id"))
            at("GET", "trickplay", "manifest", "*") -> trickplay(p[2])
            at("GET", "trickplay", "sheet", "*", "*") -> bytesAnswer(req, solidPng(p[2] + p[3], 320 * 5, 180 * 5), "image/png")
            p.firstOrNull() == "youtubei" || p == listOf("watch") || p == listOf("videoplayback") -> YouTubeStandIn.answer(req, url)
            // These paths only check that the bearer token belongs to a registered device. The
            // token is not matched with the profile key in the path, and blockedReason is checked
            // only by devices/me.
            p.firstOrNull() in setOf("sync", "reactions", "api", "search") || p.getOrNull(1) == "episode-runtime" || p.getOrNull(2) == "similar" || p.getOrNull(1) == "id-list" -> {
                device(req) ?: fail(401, "Invalid or missing device token")
                authorized(req, p)
            }
            else -> AddonProtocol.answer(req, url) ?: fail(404, "Not found")
        }
    }

    private fun authorized(req: RecordedRequest, p: List<String>): MockResponse {
        val m = req.method
        return when {
            // The path sync/content-filters, with no profile key, answers an empty account's
            // default filters for every method.
            p.size >= 2 && p[0] == "sync" && p[1] == "content-filters" -> jsonAnswer(filtersOf(Account(obj())))
            p.size >= 2 && p[0] == "sync" -> sync(req, p[1], p.drop(2))
            p.size == 2 && p[0] == "reactions" && m == "PUT" -> react(account(p[1]), req.jsonBody)
            p.size == 4 && p[0] == "reactions" && m == "DELETE" -> unreact(account(p[1]), p[2], p[3])
            p.size == 4 && p[0] == "catalog" && p[1] == "id-list" -> idList(req, p[2], p[3])
            p.size == 5 && p[1] == "episode-runtime" -> {
                val t = StandInData.title(p[2]) ?: fail(404, "Unknown title")
                val e = StandInData.episode(t, p[3].toIntOrNull() ?: -1, p[4].toIntOrNull() ?: -1) ?: fail(404, "Unknown episode")
                jsonAnswer(obj("runtime" to e.runtimeMin))
            }
            p == listOf("api", "skip-intro", "segments") -> skipSegments(req)
            p.size == 5 && p[0] == "api" && p[1] == "catalog-results" -> catalogResults(req, account(p[2]), p[3].toIntOrNull())
            p.size == 4 && p[0] == "catalog" && p[2] == "similar" -> similar(p[1], p[3].removeSuffix(".json"))
            p == listOf("search", "instant") -> instantSearch(req.query("q").orEmpty())
            p == listOf("search", "suggestion") -> suggestions(req)
            else -> fail(404, "Not found")
        }
    }

    // --- devices ---

    private fun device(req: RecordedRequest): Device? = devices[req.bearer ?: return null]

    private fun register(body: JsonObject): MockResponse {
        if (body.str("platform") == null || body.str("appVersion") == null) fail(422, "platform and appVersion are required")
        val token = UUID.randomUUID().toString()
        // Device ids count up from 1 in registration order. The token is a fresh random UUID each
        // time, so registering again adds a second device.
        devices[token] = Device(devices.size + 1, isoNow(), body, isoNow())
        return jsonAnswer(obj("token" to token))
    }

    private fun me(req: RecordedRequest): MockResponse {
        val d = device(req) ?: fail(404, "Device not found")
        d.blockedReason?.let { return jsonAnswer(obj("error" to "device_blocked", "message" to it), 403) }
        d.lastSeenAt = isoNow()
        // Only PATCH writes: it merges the non-null fields into the stored info. Any other method
        // reads the device back.
        if (req.method == "PATCH") {
            d.info = JsonObject(d.info + req.jsonBody.filterValues { it !is JsonNull })
            return ok()
        }
        return jsonAnswer(obj("id" to d.id, "platform" to (d.info.str("platform") ?: "androidtv"),
            "appVersion" to d.info.str("appVersion"), "createdAt" to d.createdAt, "lastSeenAt" to d.lastSeenAt))
    }

    // --- sync accounts ---

    private fun account(key: String) = accounts[key] ?: fail(404, "Profile not found")

    private fun sync(req: RecordedRequest, key: String, rest: List<String>): MockResponse {
        val m = req.method ?: ""
        fun arg() = rest.getOrNull(1) ?: fail(404, "Not found")
        if (rest.isEmpty() && m == "POST") return syncPost(key, req.jsonBody)
        val a = account(key)
        if (rest.isEmpty()) return when (m) {
            "HEAD" -> MockResponse().setHeader("Last-Modified", httpDate(a.modified))
            "GET" -> jsonAnswer(profileOf(key, a))
            "DELETE" -> ok().also { accounts.remove(key) }
            else -> fail(405, "Method not allowed")
        }
        // The rendered state plus the hidden set is taken before the write and compared after it,
        // and that decides whether Last-Modified moves. A write that changes nothing leaves it
        // alone.
        val before = state(key, a).toString() + a.hidden
        val answer: MockResponse = when (rest[0]) {
            "profile" -> { a.profile = mergeProfile(a.profile, req.jsonBody); jsonAnswer(profileOf(key, a)) }
            "library" -> jsonAnswer(libraryWrite(a, arg(), req.jsonBody, m == "PUT"))
            "saved-collection" -> savedCollection(a, arg().toIntOrNull(), m)
            "hidden" -> ok().also { a.hidden += arg() }
            "episode-provider" -> ok()
            "screens", "hubs" -> {
                val list = if (rest[0] == "screens") a.screens else a.hubs
                val field = if (rest[0] == "screens") "viewType" else "detailViewType"
                val i = list.indexOfFirst { it.int("id") == arg().toIntOrNull() }.takeIf { it >= 0 } ?: fail(404, "Unknown ${rest[0]} ${arg()}")
                list[i] = JsonObject(list[i] + (field to (req.jsonBody[field] ?: fail(422, "$field is required"))))
                ok()
            }
            "pin" -> pin(key, a, req, rest.getOrNull(1))
            "recovery-email" -> recoveryEmail(a, req, rest.getOrNull(1))
            "content-filters" -> jsonAnswer(filters(a, req, rest.getOrNull(1)))
            "trakt", "mdblist" -> fail(400, "${rest[0]} is not connected")
            else -> fail(404, "Not found")
        }
        if (state(key, a).toString() + a.hidden != before) a.touch()
        return answer
    }

    private fun syncPost(key: String, body: JsonObject): MockResponse {
        val incoming = body["profile"] as? JsonObject
        val a = accounts[key] ?: Account(incoming ?: fail(404, "Profile not found")).also {
            accounts[key] = it
            it.screens += defaultScreens()
            it.hubs += listOf("genres", "decades").mapIndexed { i, k -> obj("id" to i + 1, "systemKey" to k, "name" to k.replaceFirstChar(Char::uppercase), "detailViewType" to "grid") }
        }
        val before = state(key, a).toString()
        if (incoming != null) a.profile = mergeProfile(a.profile, incoming)
        (body["library"] as? JsonObject)?.let { lib ->
            lib.list("upsert").map { it as JsonObject }.forEach { item ->
                val id = item.str("imdbId") ?: fail(422, "imdbId is required")
                val stored = a.library[id]
                // An incoming item without updatedAt counts as newest and always replaces the
                // stored one. A stored item without it counts as 0, so any stamped upsert wins
                // over it.
                if (stored == null || (item.long("updatedAt") ?: Long.MAX_VALUE) >= (stored.long("updatedAt") ?: 0)) {
                    a.library[id] = normalizeItem(item + stamps(stored ?: obj(), item)); a.deletedLibrary.remove(id)
                }
            }
            lib.list("delete").map { it as JsonObject }.forEach { d ->
                val id = d.str("imdbId") ?: fail(422, "imdbId is required")
                // Deleting an id the library does not hold records no tombstone.
                if (a.library.remove(id) != null) a.deletedLibrary[id] = d.long("deletedAt") ?: nowMs()
            }
        }
        (body["watchlists"] as? JsonObject)?.let { w ->
            w.list("upsert").forEach { a.watchlists[(it as JsonObject).str("id") ?: fail(422, "id is required")] = it }
            w.list("delete").forEach { a.watchlists.remove((it as JsonObject).str("id")) }
        }
        (body["savedCollections"] as? JsonObject)?.let { s ->
            s.list("save").mapNotNull { it.jsonPrimitive.contentOrNull?.toIntOrNull() }
                .filter { id -> StandInData.collections.any { it.id == id } }.forEach { savedCollection(a, it, "PUT") }
            s.list("delete").forEach { a.saved.remove(it.jsonPrimitive.contentOrNull?.toIntOrNull()) }
        }
        // A sync that changes nothing leaves Last-Modified as it was, except on an account's first
        // sync, where modified is still 0.
        if (state(key, a).toString() != before || a.modified == 0L) a.touch()
        return jsonAnswer(state(key, a) + ("serverTime" to JsonPrimitive(nowMs())))
    }

    /** What a sync answer holds (all but serverTime); also what change detection compares. */
    private fun state(key: String, a: Account): JsonObject = obj(
        "profile" to profileOf(key, a),
        "library" to a.library.values.toList(),
        "deletedLibraryItems" to a.deletedLibrary.map { (id, at) -> obj("imdbId" to id, "deletedAt" to at) },
        "watchlists" to a.watchlists.values.toList(),
        "savedCollections" to a.saved.values.toList(),
        "catalogs" to defaultCatalogs(),
        "screens" to a.screens, "layouts" to listOf(obj("id" to 1, "rows" to defaultCatalogs().mapIndexed { i, c -> obj("id" to i + 1, "catalogId" to c["id"], "position" to i) })),
        "hubs" to a.hubs,
        "reactions" to a.reactions.values.toList(),
        "deletedReactions" to a.deletedReactions.map { (type, id) -> obj("entityType" to type, "entityId" to id) },
    )

    /**
     * The profile's id is its key: the app sends the active profile's id wherever a profile key goes.
     * Its settings carry the age filter the backend holds in its content filters, whatever a profile write sent.
     */
    private fun profileOf(key: String, a: Account) =
        JsonObject(a.profile + mapOf("id" to JsonPrimitive(key), "profileKey" to JsonPrimitive(key), "hasPinSet" to JsonPrimitive(a.pin != null),
            "settings" to JsonObject((a.profile["settings"] as? JsonObject).orEmpty() + ("ageFilter" to filtersOf(a).getValue("ageFilter")))))

    /** Non-null fields win; addons given as plain URLs become addon objects (the one held for that URL, if any). */
    private fun mergeProfile(old: JsonObject, patch: JsonObject): JsonObject {
        val merged = old + patch.filterValues { it !is JsonNull }.filterKeys { it != "hasPinSet" && it != "profileKey" }
        val held = (old["addons"] as? JsonArray).orEmpty().filterIsInstance<JsonObject>()
        val addons = (merged["addons"] as? JsonArray)?.map { if (it is JsonPrimitive) held.firstOrNull { h -> h.str("url") == it.content } ?: obj("url" to it.content, "enabled" to true) else it }
        return JsonObject(merged + listOfNotNull(addons?.let { "addons" to JsonArray(it) }) + ("name" to (merged["name"] ?: JsonPrimitive("Profile"))))
    }

    /** The wire library item: numeric episode progress and episode ids; request-only flags dropped. */
    private fun normalizeItem(item: Map<String, JsonElement>): JsonObject {
        val m = item.filterValues { it !is JsonNull }.toMutableMap()
        m.remove("forceReset"); m.remove("playbackState")
        (m["episodeProgress"] as? JsonObject)?.let { ep -> m["episodeProgress"] = j(ep.mapValues { it.value.jsonPrimitive.contentOrNull?.toDoubleOrNull()?.toLong() ?: 0L }) }
        (m["watchedEpisodeIds"] as? JsonArray)?.let { ids -> m["watchedEpisodeIds"] = j(ids.mapNotNull { it.jsonPrimitive.contentOrNull?.toLongOrNull() }) }
        return JsonObject(m)
    }

    /** PUT upserts a whole item; PATCH records progress on an existing one. */
    private fun libraryWrite(a: Account, id: String, body: JsonObject, put: Boolean): JsonObject {
        val old = a.library[id] ?: if (put) obj() else fail(404, "Library item not found")
        if (put && (old["type"] ?: body["type"]) == null) fail(422, "type and name are required")
        val extra = mutableMapOf<String, Any?>("imdbId" to id, "updatedAt" to (body.long("updatedAt") ?: nowMs() / 1000))
        val item = normalizeItem(old + body + (j(extra) as JsonObject) + stamps(old, body))
        a.library[id] = item
        a.deletedLibrary.remove(id)
        return item
    }

    /**
     * When the item joined the library and its list, in epoch seconds as the app stores them: stamped as [body]
     * begins the state, else kept from [old] (the app sends neither, in a push or in a sync's upsert).
     */
    private fun stamps(old: JsonObject, body: JsonObject): Map<String, JsonElement> {
        val now = JsonPrimitive(nowMs() / 1000)
        return old.filterKeys { (it == "inLibraryAt" || it == "inWatchlistAt") && it !in body } + listOfNotNull(
            ("inLibraryAt" to now).takeIf { body.bool("inLibrary") == true && old.bool("inLibrary") != true },
            ("inWatchlistAt" to now).takeIf { body.str("watchlistId") != null && old.str("watchlistId") == null })
    }

    private fun savedCollection(a: Account, tmdbId: Int?, method: String): MockResponse {
        val c = StandInData.collections.find { it.id == tmdbId } ?: fail(404, "Unknown collection")
        if (method == "DELETE") return ok().also { a.saved.remove(c.id) ?: fail(404, "Collection not saved") }
        val art = AddonProtocol.art(StandInData.title(c.titleIds.first())!!, url)
        val saved = a.saved.getOrPut(c.id) {
            obj("collectionTmdbId" to c.id, "name" to c.name, "overview" to c.overview, "savedAt" to nowMs(),
                "poster" to art["poster"], "backdrop" to art["background"])
        }
        return jsonAnswer(saved)
    }

    private fun pin(key: String, a: Account, req: RecordedRequest, sub: String?): MockResponse = when {
        req.method == "DELETE" && sub == null -> { a.pin = null; jsonAnswer(profileOf(key, a)) }
        // Verify answers false while no PIN is set, whatever PIN is sent.
        req.method == "POST" && sub == "verify" -> jsonAnswer(obj("valid" to (a.pin != null && a.pin == req.jsonBody.str("pin"))))
        req.method == "POST" && sub == null -> {
            // A PIN must be exactly four digits; anything else, including a missing pin, is
            // refused with 422.
            val pin = req.jsonBody.str("pin")?.takeIf { it.matches(Regex("\\d{4}")) } ?: fail(422, "PIN must be 4 digits")
            a.pin = pin
            jsonAnswer(profileOf(key, a))
        }
        else -> fail(405, "Method not allowed")
    }

    private fun recoveryEmail(a: Account, req: RecordedRequest, sub: String?): MockResponse {
        when {
            req.method == "GET" && sub == null -> {}
            req.method == "POST" && sub == null ->
                a.pendingEmail = req.jsonBody.str("email")?.takeIf { Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it) } ?: fail(422, "Invalid email")
            // Resend sends nothing: it only checks that an address is pending and then answers
            // with the masked addresses.
            req.method == "POST" && sub == "resend" -> a.pendingEmail ?: fail(400, "No pending email")
            req.method == "DELETE" && sub == "pending" -> a.pendingEmail = null
            req.method == "DELETE" && sub == null -> { a.pendingEmail = null; a.confirmedEmail = null }
            else -> fail(405, "Method not allowed")
        }
        fun mask(e: String?) = e?.let { it.take(1) + "***@" + it.substringAfter('@') }
        return jsonAnswer(obj("confirmedEmailMasked" to mask(a.confirmedEmail), "pendingEmailMasked" to mask(a.pendingEmail)))
    }

    /**
     * Stored filter fields replace the defaults key by key, so a PATCH of one field keeps the rest
     * of the defaults.
     */
    private fun filtersOf(a: Account): JsonObject = JsonObject(obj(
        "canEdit" to true, "ageFilter" to obj("includeUnrated" to true), "digitalOnly" to true, "languages" to listOf<String>(),
        "excludedGenres" to listOf<String>(), "hideErotic" to true,
        "options" to obj("genres" to StandInData.genreIds.keys.toList(), "languages" to listOf("en", "pt", "fr")),
    ) + a.filters)

    private fun filters(a: Account, req: RecordedRequest, sub: String?): JsonObject {
        when {
            req.method == "GET" && sub == null -> {}
            req.method == "PATCH" && sub == null -> a.filters = JsonObject(a.filters + req.jsonBody.filterValues { it !is JsonNull })
            // Replaces the whole ageFilter object with the body, which drops includeUnrated unless
            // the body sends it again.
            req.method == "PUT" && sub == "age-filter" -> a.filters = JsonObject(a.filters + ("ageFilter" to req.jsonBody))
            else -> fail(405, "Method not allowed")
        }
        return filtersOf(a)
    }

    private fun react(a: Account, body: JsonObject): MockResponse {
        val type = body.str("entityType") ?: fail(422, "entityType is required")
        val id = body.str("entityId") ?: fail(422, "entityId is required")
        val reaction = body.int("reaction")?.takeIf { it in 0..2 } ?: fail(422, "reaction must be 0, 1 or 2")
        val before = a.reactions[type to id]?.int("reaction")
        a.deletedReactions -= type to id
        a.reactions[type to id] = obj("entityType" to type, "entityId" to id, "reaction" to reaction, "updatedAt" to nowMs())
        // updatedAt is restamped on every PUT, but Last-Modified only moves when the reaction
        // value changes.
        if (before != reaction) a.touch()
        return ok()
    }

    private fun unreact(a: Account, type: String, id: String): MockResponse {
        a.reactions.remove(type to id) ?: fail(404, "No reaction")
        a.deletedReactions += type to id
        a.touch()
        return ok()
    }

    // --- screens and catalogs ---

    private fun defaultScreens() = listOf(
        obj("id" to 1, "name" to "Home", "icon" to "home", "systemKey" to "home", "layoutId" to 1, "position" to 0),
        obj("id" to 2, "name" to "Search", "icon" to "search", "systemKey" to "search", "position" to 1),
        obj("id" to 3, "name" to "Library", "icon" to "bookmark", "systemKey" to "library", "position" to 2),
        obj("id" to 4, "name" to "Genres", "icon" to "grid", "systemKey" to "genres", "hubId" to 1, "hubType" to "genres", "position" to 3),
    )

    private fun defaultCatalogs(): List<JsonObject> = listOf("movie", "series").mapIndexed { i, type ->
        val name = if (type == "movie") "Top Movies" else "Top Series"
        obj("id" to i + 1, "source" to "addon", "sourceId" to "${AddonProtocol.ADDON_ID}:$type:top", "mediaType" to type,
            "name" to name, "sort" to "default", "showHome" to true, "showDiscover" to true, "homeOrder" to i, "discoverOrder" to i,
            "sourceMeta" to obj("transportUrl" to "${addonUrl()}/manifest.json", "addonName" to "Stand-in Addon",
                "addonId" to AddonProtocol.ADDON_ID, "catalogId" to "top", "type" to type, "extra" to listOf(obj("name" to "skip")),
                "genres" to listOf<String>()))
    } + presetCatalog("general:top:mixed", "Top Rated")

    /** An id-list catalog whose items GET /api/catalog-results computes from its sourceId. */
    private fun presetCatalog(sourceId: String, name: String, mediaType: String = "mixed"): JsonObject {
        // Preset catalog ids start at 100, follow the order in which sourceIds are first seen, and
        // stay the same for the server's life.
        val id = catalogIds.getOrPut(sourceId) { 100 + catalogIds.size }
        return obj("id" to id, "source" to "preset", "sourceId" to sourceId, "mediaType" to mediaType, "name" to name,
            "sort" to "default", "showHome" to true, "showDiscover" to true, "homeOrder" to id, "discoverOrder" to id)
    }

    /** sourceId "kind:value:mediaType" with kind general | genre | decade | keyword | company | network. */
    private fun matches(sourceId: String): List<Title> {
        val (kind, value) = sourceId.split(':').let { it[0] to it.getOrElse(1) { "" } }
        return StandInData.titles.filter { t ->
            when (kind) {
                "general" -> true
                "genre" -> t.genres.any { StandInData.slug(it) == value }
                "decade" -> t.year / 10 * 10 == value.toIntOrNull()
                "keyword" -> t.tags.any { StandInData.slug(it) == value }
                "company", "network" -> StandInData.slug(t.company) == value
                else -> false
            }
        }.sortedByDescending { it.rating }
    }

    private fun screenAnswer(id: Int, name: String, key: String, rows: List<JsonObject>) = jsonAnswer(obj(
        "screen" to obj("id" to id, "name" to name, "systemKey" to key, "viewType" to "grid", "layoutId" to id),
        "layout" to obj("id" to id, "rows" to rows.mapIndexed { i, c -> obj("id" to i + 1, "catalogId" to c["id"], "position" to i) }),
        "catalogs" to rows,
    ))

    private fun hubScreen(hubType: String): MockResponse {
        val rows = when (hubType) {
            "genres" -> StandInData.genreIds.keys.map { presetCatalog("genre:${StandInData.slug(it)}:mixed", it) }
            "decades" -> StandInData.titles.map { it.year / 10 * 10 }.distinct().sorted().map { presetCatalog("decade:$it:mixed", "${it}s") }
            else -> fail(404, "Unknown hub $hubType")
        }
        return screenAnswer(if (hubType == "genres") 50 else 51, hubType.replaceFirstChar(Char::uppercase), hubType, rows)
    }

    /** A genre/decade/studio/provider item, or a keyword/company/network drill-in: one row per media type. */
    private fun itemScreen(kind: String, slug: String): MockResponse {
        val k = when (kind) {
            "genres" -> "genre"; "decades" -> "decade"; "studios", "companies" -> "company"
            "watch_providers", "networks" -> "network"; "keywords" -> "keyword"; else -> kind
        }
        // A keyword drill-in names its keyword by id.
        val slug = StandInData.tagIds.entries.find { k == "keyword" && "${it.value}" == slug }?.key?.let(StandInData::slug) ?: slug
        val found = matches("$k:$slug")
        if (found.isEmpty()) fail(404, "Nothing for $kind/$slug")
        // The row name is the first genre, tag or company of the top-rated match whose slug equals
        // the asked slug, else the slug itself.
        val name = found.first().let { t -> (t.genres + t.tags + t.company).find { StandInData.slug(it) == slug } ?: slug }
        val rows = found.map { it.type }.distinct().sorted().map { presetCatalog("$k:$slug:$it", name, it) }
        return screenAnswer(60, name, "$k:$slug", rows)
    }

    private fun contentItem(t: Title, rank: Int) = AddonProtocol.preview(t, url).filterKeys { it != "id" && it != "imdb_id" } +
        mapOf("imdbId" to t.id, "rank" to rank, "localized" to true)

    private fun catalogResults(req: RecordedRequest, a: Account, catalogId: Int?): MockResponse {
        val sourceId = catalogIds.entries.find { it.value == catalogId }?.key
            ?: defaultCatalogs().find { it.int("id") == catalogId }?.str("sourceId") ?: fail(404, "Unknown catalog")
        val type = req.query("media_type") ?: sourceId.split(':').getOrNull(2)?.takeIf { it != "mixed" }
        // Hidden titles and titles with an excluded genre are left out. With no sort or an unknown
        // one, the rating order from matches stays.
        var found = matches(sourceId).filter { (type == null || it.type == type) && it.id !in a.hidden && it.genres.none(excludedGenres(a)::contains) }
        found = when (req.query("sort")) { "name" -> found.sortedBy { it.name }; "year" -> found.sortedByDescending { it.year }; else -> found }
        return jsonAnswer(obj("items" to found.mapIndexed { i, t -> contentItem(t, i + 1) }, "cachedAt" to isoNow()))
    }

    /** The genre names the profile's content filters hide; none without a profile. */
    private fun excludedGenres(a: Account?) = a?.let { filtersOf(it).list("excludedGenres").map { g -> g.jsonPrimitive.content } }.orEmpty()

    /** An id-list source: a preset's "kind:value:mediaType" or a keyword id; lists need their service connected. */
    private fun idList(req: RecordedRequest, source: String, sourceId: String): MockResponse {
        val spec = when (source) {
            "preset" -> sourceId
            "keyword" -> "keyword:" + (StandInData.tagIds.entries.find { "${it.value}" == sourceId }?.key?.let(StandInData::slug) ?: sourceId)
            "trakt", "mdblist" -> fail(400, "$source is not connected")
            else -> fail(404, "Unknown list source $source")
        }
        val type = req.query("type")?.takeIf { it != "mixed" && it != "all" }
        // The profile the request names (the app's X-Selvivia-Profile-Key) has its excluded genres left out.
        val excluded = excludedGenres(accounts[req.getHeader("X-Selvivia-Profile-Key")])
        var found = matches(spec).filter { (type == null || it.type == type) && it.genres.none(excluded::contains) }
        found = when (req.query("sort")) { "name" -> found.sortedBy { it.name }; "year" -> found.sortedByDescending { it.year }; else -> found }
        return jsonAnswer(obj("items" to found.mapIndexed { i, t -> contentItem(t, i + 1) }, "cachedAt" to isoNow()))
    }

    private fun similar(type: String, id: String): MockResponse {
        val t = StandInData.title(id) ?: fail(404, "Unknown title")
        val metas = StandInData.titles.filter { it.id != t.id && it.type == type && it.genres.any(t.genres::contains) }
        return jsonAnswer(obj("metas" to metas.map { AddonProtocol.meta(it, url) }))
    }

    private fun enriched(id: String): MockResponse {
        val t = StandInData.title(id) ?: fail(404, "Unknown title")
        val company = listOf(t.company)
        // A company is numbered by its place among the data set's companies.
        val refs = company.map { obj("id" to StandInData.titles.map(Title::company).distinct().indexOf(it) + 1, "name" to it, "studioSlug" to StandInData.slug(it)) }
        // Budget is the runtime times 250,000 for movies, so a 120-minute movie reports
        // 30,000,000. Series get a null budget and list their company as a network.
        return jsonAnswer(obj(
            "budget" to if (t.type == "movie") t.runtimeMin * 250_000L else null,
            "productionCompanies" to if (t.type == "movie") company else listOf<String>(),
            "networks" to if (t.type == "series") company else listOf<String>(),
            "keywords" to t.tags.map { obj("id" to StandInData.tagIds[it], "name" to it) },
            "productionCompanyRefs" to if (t.type == "movie") refs else listOf<JsonObject>(),
            "networkRefs" to if (t.type == "series") refs else listOf<JsonObject>(),
        ))
    }

    /** A TMDB collection by its id, or the collections holding an IMDb title, with their titles as previews. */
    private fun collections(id: String): MockResponse {
        val found = if (id.startsWith("tt")) StandInData.collections.filter { id in it.titleIds }
        else listOf(StandInData.collections.find { "${it.id}" == id } ?: fail(404, "Unknown collection"))
        return jsonAnswer(obj("collections" to found.map { c ->
            val titles = c.titleIds.mapNotNull(StandInData::title)
            val art = AddonProtocol.art(titles.first(), url)
            obj("name" to c.name, "overview" to c.overview, "poster" to art["poster"], "backdrop" to art["background"],
                "metas" to titles.map { AddonProtocol.preview(it, url) }, "tmdb_id" to c.id)
        }))
    }

    /** A season's (or one episode's) roster: the title's cast by name. */
    private fun credits(id: String, season: Int?, episode: Int?): MockResponse {
        val t = StandInData.title(id) ?: fail(404, "Unknown title")
        val label = if (episode == null) "Season ${season ?: fail(422, "season is required")}"
        else StandInData.episode(t, season ?: -1, episode)?.title ?: fail(404, "Unknown episode")
        // The season must have episodes even when an episode is asked for, so both season and
        // episode are checked.
        if (t.episodes.none { it.season == season }) fail(404, "Unknown season")
        return jsonAnswer(obj("title" to label, "cast" to t.castIds.mapNotNull { StandInData.person(it)?.name }, "crew" to listOf<String>()))
    }

    /** Continue Watching metas: one answer per requested id, meta null for an unknown title. */
    private fun cwBatch(body: JsonObject): MockResponse = jsonAnswer(obj("items" to body.list("items").map { item ->
        val id = (item as JsonObject).str("id") ?: fail(422, "id is required")
        obj("id" to id, "meta" to StandInData.title(id)?.let { AddonProtocol.meta(it, url) }, "stale" to false)
    }))

    /** A title's user reviews, [REVIEW_PAGE] to a page, by likes (default), date or rating. */
    private fun reviews(id: String, sort: String, page: Int): MockResponse {
        val all = StandInData.reviews.filter { it.titleId == StandInData.title(id)?.id }.let { r ->
            when (sort) { "date" -> r.sortedByDescending { it.date }; "rating" -> r.sortedByDescending { it.rating }; else -> r.sortedByDescending { it.likes } }
        }
        // pageCount rounds up: 5 reviews at REVIEW_PAGE 2 give 3 pages, the last holding one
        // review. A page past the end gives an empty list.
        return jsonAnswer(obj("page" to page, "sort" to sort, "pageCount" to (all.size + REVIEW_PAGE - 1) / REVIEW_PAGE, "itemCount" to all.size,
            "reviews" to all.drop((page - 1) * REVIEW_PAGE).take(REVIEW_PAGE).map {
                obj("source" to "standin", "id" to it.id, "author" to it.author, "rating" to it.rating, "text" to it.text,
                    "isReview" to (it.text.length > 40), "spoiler" to it.spoiler, "likes" to it.likes, "date" to it.date)
            }))
    }

    /** A trailer as one progressive MP4, served by the YouTube stand-in's /videoplayback. */
    private fun youtubeStream(videoId: String): MockResponse {
        StandInData.titles.find { it.trailer == videoId } ?: fail(404, "Video unavailable")
        // The stream URL always claims 256 KiB (clen) and 640×360, whatever the trailer.
        return jsonAnswer(obj("stream" to obj("url" to "$url/videoplayback?v=$videoId&itag=18&clen=${256 * 1024}&mime=video%2Fmp4",
            "quality" to "360p", "format" to "mp4", "width" to 640, "height" to 360)))
    }

    // --- search ---

    private fun instantSearch(q: String): MockResponse {
        val needle = q.trim().lowercase()
        if (needle.isEmpty()) return jsonAnswer(obj("available" to true, "results" to listOf<Any>(), "suggestions" to listOf<Any>()))
        val results = StandInData.titles.filter { needle in it.name.lowercase() }
        // A person matches only on the whole name, ignoring case.
        val person = StandInData.people.find { it.name.lowercase() == needle }
        val suggestions = StandInData.genreIds.filterKeys { needle in it.lowercase() }.map { (name, id) ->
            obj("phrase" to name, "type" to "genre", "resolved" to obj("genres" to listOf("$id")))
        } + StandInData.tagIds.filterKeys { needle in it }.map { (name, id) ->
            obj("phrase" to name, "type" to "keyword", "resolved" to obj("keywords" to listOf("$id")))
        }
        return jsonAnswer(obj("available" to true, "results" to results.map { AddonProtocol.preview(it, url) },
            "exact_person_match" to person?.let { obj("id" to "${it.id}", "type" to "person", "name" to it.name) },
            "suggestions" to suggestions))
    }

    /** Title ids (the DTO's List<String>) for keyword/genre ids, media type, years; paged. */
    private fun suggestions(req: RecordedRequest): MockResponse {
        fun ids(name: String) = req.query(name)?.split(',')?.mapNotNull { it.trim().toIntOrNull() }.orEmpty()
        val keywords = ids("keywords"); val genres = ids("genres")
        val from = req.query("year_from")?.toIntOrNull() ?: 0; val to = req.query("year_to")?.toIntOrNull() ?: 9999
        val found = StandInData.titles.filter { t ->
            (keywords.isEmpty() || t.tags.any { StandInData.tagIds[it] in keywords }) &&
                (genres.isEmpty() || t.genres.any { StandInData.genreIds[it] in genres }) &&
                (req.query("media_type")?.let { it == t.type } ?: true) && t.year in from..to
        }.sortedByDescending { it.rating }
        val limit = req.query("limit")?.toIntOrNull() ?: 20
        val page = (req.query("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val slice = found.drop((page - 1) * limit).take(limit)
        // With page 2, limit 20 and 45 matches, items 21 to 40 are shown, and 40 < 45 makes
        // has_more true.
        return jsonAnswer(obj("available" to true, "results" to slice.map { it.id }, "has_more" to (page * limit < found.size)))
    }

    // --- playback helpers ---

    private fun trailer(imdbId: String?): MockResponse {
        val t = imdbId?.let(StandInData::title)
            ?: return jsonAnswer(obj("trailer" to obj("videos" to listOf<Any>(), "reason" to "not_found")))
        return jsonAnswer(obj("trailer" to obj("videos" to listOf(obj("id" to t.trailer, "source" to "youtube", "playable" to true)))))
    }

    private fun skipSegments(req: RecordedRequest): MockResponse {
        val t = req.query("imdb_id")?.let(StandInData::title)
        val e = t?.let { StandInData.episode(it, req.query("season")?.toIntOrNull() ?: -1, req.query("episode")?.toIntOrNull() ?: -1) }
            ?: return jsonAnswer(obj("segments" to listOf<Any>()))
        // Segments are computed from the episode, not stored. For episode 3 the intro spans 45 to
        // 90 seconds and the outro the last minute; only episodes after the first get a 20-second
        // recap.
        val end = e.runtimeMin * 60_000L
        val intro = 30_000L + e.number * 5_000L
        return jsonAnswer(obj("segments" to listOfNotNull(
            if (e.number > 1) obj("type" to "recap", "startMs" to 0, "endMs" to 20_000, "source" to "standin") else null,
            obj("type" to "intro", "startMs" to intro, "endMs" to intro + 45_000, "source" to "standin"),
            obj("type" to "outro", "startMs" to end - 60_000, "endMs" to end, "source" to "standin"),
        )))
    }

    private fun trickplay(videoId: String): MockResponse {
        val t = StandInData.title(videoId) ?: fail(404, "No trickplay for $videoId")
        val ep = videoId.split(':').takeIf { it.size == 3 }?.let { StandInData.episode(t, it[1].toInt(), it[2].toInt()) }
        // One thumbnail per 10 s: a 42-minute episode gives 252 thumbnails, which fill 11 sheets
        // of 25.
        val duration = (ep?.runtimeMin ?: t.runtimeMin) * 60_000L
        val interval = 10_000L
        val count = (duration / interval).toInt()
        val perSheet = 5 * 5
        return jsonAnswer(obj("version" to 1, "durationMs" to duration, "intervalMs" to interval, "count" to count,
            "width" to 320, "height" to 180, "columns" to 5, "rows" to 5, "source" to "standin",
            "sheets" to (0 until (count + perSheet - 1) / perSheet).map { "$url/trickplay/sheet/${enc(videoId)}/$it.png" },
            "expires" to 0))
    }

    private fun version() = mapOf("latestVersionCode" to latestVersionCode, "latestVersionName" to latestVersionName,
        "apkUrl" to "$url/app/download/selvivia-$latestVersionName.apk")

    companion object {
        private const val REVIEW_PAGE = 2

        /** The key of the profile another device made (see init). */
        const val OTHER_DEVICE_KEY = "mira42"
    }

    private fun httpDate(ms: Long) = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(ms).atOffset(ZoneOffset.UTC))
}

private fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull
private fun JsonObject.int(k: String) = (this[k] as? JsonPrimitive)?.intOrNull
private fun JsonObject.long(k: String) = (this[k] as? JsonPrimitive)?.longOrNull
private fun JsonObject.bool(k: String) = (this[k] as? JsonPrimitive)?.booleanOrNull
/**
 * A missing key, or a value that is not an array, gives an empty list.
 */
private fun JsonObject.list(k: String) = (this[k] as? JsonArray)?.jsonArray.orEmpty()
