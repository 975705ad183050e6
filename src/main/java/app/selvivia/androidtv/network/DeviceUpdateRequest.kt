/*
 * Builds the device-description payload for a device update request, serializable through
 * kotlinx.serialization; the secondary constructor takes the caller-known values and reads model,
 * maker, brand, OS release and security patch from android.os.Build.
 */
package app.selvivia.androidtv.network

import android.os.Build
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a decoded payload may omit any of them.
 */
@Serializable
data class DeviceUpdateRequest(
    val appVersion: String? = null,
    val androidId: String? = null,
    val deviceModel: String? = null,
    val deviceManufacturer: String? = null,
    val deviceBrand: String? = null,
    val androidVersion: String? = null,
    val sdkVersion: Int? = null,
    val securityPatch: String? = null,
    val socManufacturer: String? = null,
    val socModel: String? = null,
) {
    /**
     * Leading with an Int keeps positional calls from matching the all-String primary constructor.
     */
    constructor(
        sdkVersion: Int?,
        appVersion: String?,
        androidId: String?,
        socManufacturer: String?,
        socModel: String?,
    ): this(
        appVersion = appVersion,
        androidId = androidId,
        deviceModel = Build.MODEL,
        deviceManufacturer = Build.MANUFACTURER,
        deviceBrand = Build.BRAND,
        androidVersion = Build.VERSION.RELEASE,
        sdkVersion = sdkVersion,
        securityPatch = Build.VERSION.SECURITY_PATCH,
        socManufacturer = socManufacturer,
        socModel = socModel
    )
}
