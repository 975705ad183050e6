@file:JvmName("ProfileWizardKt")

package app.selvivia.androidtv.ui.profilewizard

import java.util.Locale

/**
 * Loose e-mail shape check: a local part, "@", and a domain with a dot
 * followed by a 2 to 63 character top-level part.
 */
val RecoveryEmailPattern = Regex("^[^@\\s]{1,64}@[^@\\s]{1,255}\\.[^@\\s.]{2,63}$")

/**
 * Trim and lowercase, or null when invalid.
 */
fun normalizedRecoveryEmail(raw: String): String? {
    // Locale.ROOT keeps lowercasing independent of the device locale, e.g. Turkish dotted i.
    val trimmed = raw.trim().lowercase(Locale.ROOT)
    return if (RecoveryEmailPattern.matches(trimmed)) trimmed else null
}
