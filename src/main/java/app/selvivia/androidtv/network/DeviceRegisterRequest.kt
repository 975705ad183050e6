/*
 * Serializable request body for registering a device, carrying platform, app version and optional
 * hardware and OS details that default to null; the secondary constructor fills the build-derived
 * fields itself.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class DeviceRegisterRequest(
    val platform: String,
    val appVersion: String,
    val androidId: String? = null,
    val deviceModel: String? = null,
    val deviceManufacturer: String? = null,
    val deviceBrand: String? = null,
    val androidVersion: String? = null,
    val sdkVersion: Int? = null,
    val securityPatch: String? = null,
    val socManufacturer: String? = null,
    val socModel: String? = null
) {
    /**
     * Takes only the caller-supplied values and reads model, manufacturer, brand, OS release and
     * security patch from android.os.Build at construction, so they describe the running device.
     */
    constructor(
        platform: String,
        appVersion: String,
        androidId: String?,
        sdkVersion: Int?,
        socManufacturer: String?,
        socModel: String?
    ) : this(
        platform = platform,
        appVersion = appVersion,
        androidId = androidId,
        deviceModel = android.os.Build.MODEL,
        deviceManufacturer = android.os.Build.MANUFACTURER,
        deviceBrand = android.os.Build.BRAND,
        androidVersion = android.os.Build.VERSION.RELEASE,
        sdkVersion = sdkVersion,
        securityPatch = android.os.Build.VERSION.SECURITY_PATCH,
        socManufacturer = socManufacturer,
        socModel = socModel
    )
}
