package app.selvivia.androidtv.playback.remote

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build

/**
 * Advertises the [RemoteServer] on the LAN through NSD (DNS-SD), so the phone app finds the TV by
 * the service type and reads the protocol version from the TXT record.
 */
class RemoteAdvertiser(
    private val context: Context,
    private val protocolVersion: Int,
) {
    /** The listener of the registration in force; cleared when that registration fails. */
    internal var registrationListener: NsdManager.RegistrationListener? = null

    @Synchronized
    fun register(port: Int, serviceName: String = Build.MODEL ?: "Android TV") {
        if (registrationListener != null) return
        val nsd = context.getSystemService(NsdManager::class.java) ?: return
        val info = NsdServiceInfo().apply {
            this.serviceName = serviceName
            serviceType = SERVICE_TYPE
            this.port = port
            setAttribute("v", protocolVersion.toString())
        }
        val listener = RemoteAdvertiserRegistrationListener()
        registrationListener = listener
        nsd.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener)
    }

    @Synchronized
    fun unregister() {
        val listener = registrationListener ?: return
        registrationListener = null
        runCatching { context.getSystemService(NsdManager::class.java)?.unregisterService(listener) }
    }

    companion object {
        const val SERVICE_TYPE = "_selvivia._tcp"
    }
}
