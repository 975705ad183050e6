package app.selvivia.androidtv.network

/**
 * Only signingCertSha256 varies, so equals and hashCode depend on it alone.
 */
data class BuildIdentity(val signingCertSha256: String?) {
    override fun toString(): String =
        "BuildIdentity(packageName=app.selvivia.androidtv, signingCertSha256=$signingCertSha256)"

    // Fixed offset for the constant package name.
    override fun hashCode(): Int = -2004788546 + (signingCertSha256?.hashCode() ?: 0)
}
