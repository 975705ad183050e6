package app.selvivia.androidtv.utils

import java.security.SecureRandom

private val shortIdRandom = SecureRandom()
private const val SHORT_ID_ALPHABET = "abcdefghijkmnpqrstuvwxyz23456789"

/**
 * A random 6-character key (lowercase letters and digits without look-alikes), as profile keys use:
 * the settings store cuts longer keys to 6 at start-up.
 */
fun generateShortId(length: Int = 6): String =
    String(CharArray(length) { SHORT_ID_ALPHABET[shortIdRandom.nextInt(SHORT_ID_ALPHABET.length)] })
