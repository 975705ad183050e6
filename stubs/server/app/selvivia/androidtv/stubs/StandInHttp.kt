// Shared plumbing of the test stand-in servers (backend, addon, update server, YouTube player API):
// JSON building, request parsing, error answers in the backend's {"detail": ...} shape, generated
// media bodies. Test scope only.
package app.selvivia.androidtv.stubs

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.Instant
import javax.imageio.ImageIO
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** An HTTP error answer; thrown anywhere inside a route. */
class HttpFailure(val code: Int, message: String) : RuntimeException(message)

fun fail(code: Int, detail: String): Nothing = throw HttpFailure(code, detail)

/** Turns Kotlin values (maps, lists, strings, numbers, booleans, JSON) into JSON; null map values are left out. */
fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map { j(it) })
    else -> error("no JSON form for ${v::class}")
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = j(pairs.toMap()) as JsonObject

fun jsonAnswer(body: Any?, code: Int = 200): MockResponse =
    MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(j(body).toString())

fun ok(): MockResponse = jsonAnswer(obj("ok" to true))

fun nowMs(): Long = System.currentTimeMillis()

fun isoNow(): String = Instant.now().toString()

fun enc(s: String): String = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

fun dec(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

/** Path segments, percent-decoded one by one (ids such as tt1:1:2 arrive as tt1%3A1%3A2). */
val RecordedRequest.segments: List<String> get() = requestUrl!!.encodedPathSegments.map(::dec)

fun RecordedRequest.query(name: String): String? = requestUrl!!.queryParameter(name)

val RecordedRequest.bearer: String? get() = getHeader("Authorization")?.removePrefix("Bearer ")?.trim()

/** The JSON object body; 422 when there is none. */
val RecordedRequest.jsonBody: JsonObject
    get() = runCatching { Json.parseToJsonElement(body.clone().readUtf8()).jsonObject }
        .getOrElse { fail(422, "Request body must be a JSON object") }

/** Runs a route; a thrown [HttpFailure] becomes {"detail": ...}, anything else a 500. HEAD answers keep only the length. */
fun dispatcher(route: (RecordedRequest) -> MockResponse): Dispatcher = object : Dispatcher() {
    override fun dispatch(request: RecordedRequest): MockResponse {
        val answer = try {
            route(request)
        } catch (e: HttpFailure) {
            jsonAnswer(obj("detail" to e.message), e.code)
        } catch (e: Exception) {
            jsonAnswer(obj("detail" to e.toString()), 500)
        }
        val length = answer.getBody()?.size ?: 0L
        return if (request.method != "HEAD" || length == 0L) answer else answer.setBody("").setHeader("Content-Length", length)
    }
}

/** A byte body that honours HEAD and a single `Range: bytes=a-b`. */
fun bytesAnswer(req: RecordedRequest, data: ByteArray, contentType: String): MockResponse =
    bytesAnswer(req, data.size, contentType) { from, to -> data.copyOfRange(from, to + 1) }

/** The same for a body of [size] bytes made a range at a time: [read] gives bytes from..to. */
fun bytesAnswer(req: RecordedRequest, size: Int, contentType: String, read: (Int, Int) -> ByteArray): MockResponse {
    val range = Regex("bytes=(\\d+)-(\\d*)").find(req.getHeader("Range") ?: "")
    val from = range?.groupValues?.get(1)?.toInt() ?: 0
    val to = (range?.groupValues?.get(2)?.toIntOrNull() ?: (size - 1)).coerceAtMost(size - 1)
    if (from >= size) return MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */$size")
    val part = read(from, to)
    val answer = MockResponse().setResponseCode(if (range != null) 206 else 200)
        .setHeader("Content-Type", contentType).setHeader("Accept-Ranges", "bytes")
    if (range != null) answer.setHeader("Content-Range", "bytes $from-$to/$size")
    return answer.setBody(Buffer().write(part))
}

/** The byte count of [silentWav] for [seconds]. */
fun silentWavSize(seconds: Int): Int = 44 + seconds * WAV_RATE

/**
 * Bytes from..to of a silent WAV of [seconds] (8-bit mono PCM at 4 kHz, which a player's own extractor
 * reads and seeks in): made a range at a time, so no file of hours is held.
 */
fun silentWav(seconds: Int, from: Int, to: Int): ByteArray {
    val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(silentWavSize(seconds) - 8).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(WAV_RATE).putInt(WAV_RATE).putShort(1).putShort(8)
        .put("data".toByteArray()).putInt(seconds * WAV_RATE).array()
    return ByteArray(to - from + 1) { header.getOrElse(from + it) { 0x80.toByte() } }
}

private const val WAV_RATE = 4000

/** Deterministic filler bytes standing in for a media or APK file. */
fun fillerBytes(seed: String, size: Int): ByteArray = Random(seed.hashCode()).nextBytes(size)

/** A one-colour PNG (the colour comes from [seed]): placeholder art. */
fun solidPng(seed: String, width: Int, height: Int): ByteArray {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply {
        color = Color.getHSBColor((seed.hashCode() and 0xffff) / 65535f, 0.45f, 0.55f)
        fillRect(0, 0, width, height)
        dispose()
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
