/*
 * Holds one available app update: its version name, APK download URL and integer version code.
 */
package app.selvivia.androidtv.data

data class AppUpdate(
    val versionName: String,
    val apkUrl: String,
    val versionCode: Int
) {
    /**
     * Same fields with the version code first; it delegates to the primary constructor.
     */
    constructor(versionCode: Int, versionName: String, apkUrl: String) : this(versionName, apkUrl, versionCode)
}
