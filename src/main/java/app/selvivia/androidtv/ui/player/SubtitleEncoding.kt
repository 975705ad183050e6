package app.selvivia.androidtv.ui.player

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

/** Re-encodes downloaded subtitle bytes as UTF-8 so the parsers read them correctly. */
internal object SubtitleEncoding {

    /**
     * The charset named in [contentType] wins; bytes that already decode as UTF-8 (or carry a
     * UTF-16 byte order mark) are kept; otherwise the usual legacy code page of [lang] is assumed.
     */
    fun normalizeToUtf8(contentType: String, lang: String, data: ByteArray): ByteArray {
        val declared = Regex("charset=\"?([\\w.:-]+)", RegexOption.IGNORE_CASE).find(contentType)
            ?.groupValues?.get(1)?.let { runCatching { Charset.forName(it) }.getOrNull() }
        val charset = declared ?: when {
            data.size >= 2 && (data[0] == 0xFF.toByte() && data[1] == 0xFE.toByte() ||
                data[0] == 0xFE.toByte() && data[1] == 0xFF.toByte()) -> Charsets.UTF_16
            isUtf8(data) -> return data
            else -> legacyCharset(lang)
        }
        if (charset == Charsets.UTF_8) return data
        return String(data, charset).toByteArray(Charsets.UTF_8)
    }

    private fun isUtf8(data: ByteArray): Boolean = try {
        Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(data))
        true
    } catch (e: CharacterCodingException) {
        false
    }

    private fun legacyCharset(lang: String): Charset {
        val name = when (lang.lowercase().substringBefore('-').substringBefore('_')) {
            "ru", "rus", "uk", "ukr", "bg", "bul", "sr", "srp", "mk", "mac", "be", "bel" -> "windows-1251"
            "cs", "cze", "ces", "pl", "pol", "hu", "hun", "ro", "rum", "ron", "hr", "hrv", "sk", "slo", "slk", "sl", "slv" -> "windows-1250"
            "el", "gre", "ell" -> "windows-1253"
            "tr", "tur" -> "windows-1254"
            "he", "heb" -> "windows-1255"
            "ar", "ara", "fa", "per", "fas" -> "windows-1256"
            else -> "windows-1252"
        }
        return runCatching { Charset.forName(name) }.getOrDefault(Charsets.ISO_8859_1)
    }
}
