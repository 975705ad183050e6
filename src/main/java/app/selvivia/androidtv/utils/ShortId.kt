package app.selvivia.androidtv.utils

import java.security.SecureRandom

private val shortIdRandom = SecureRandom()
private const val SHORT_ID_ALPHABET = "abcdefghijkmnpqrstuvwxyz23456789"

/** A random 8-character key (lowercase letters and digits without look-alikes), as profile keys use. */
fun generateShortId(length: Int = 8): String =
    String(CharArray(length) { SHORT_ID_ALPHABET[shortIdRandom.nextInt(SHORT_ID_ALPHABET.length)] })
